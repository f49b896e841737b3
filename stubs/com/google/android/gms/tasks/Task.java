// Stand-in for Google Play services tasks: the result of an asynchronous call. The stand-ins here
// answer at once, so every Task is already complete.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public Task() {
    }

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract TResult getResult();
}
