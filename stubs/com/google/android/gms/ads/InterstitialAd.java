// Stand-in for Google Play services ads: a full-screen ad. The ad service here has no ads: loadAd
// answers "no ad" (onAdFailedToLoad(ERROR_CODE_NO_FILL), posted to the main looper), isLoaded()
// stays false and show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored; the real ad needs an ID before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answerNoAd("InterstitialAd", () -> adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
