// Stand-in for Google Play services tasks: the result of an asynchronous call. The stand-ins here
// answer at once and nothing reads the result.
package com.google.android.gms.tasks;

/**
 * Holds no result or listeners, unlike the real Task.
 */
public class Task<TResult> {
}
