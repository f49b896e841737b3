// Stand-in for Google Play services ads: a banner ad view, usable from a layout. The ad service
// here has no ads: loadAd answers "no ad" (onAdFailedToLoad(ERROR_CODE_NO_FILL), posted to the main
// looper) and nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answerNoAd("AdView", () -> adListener);
    }

    public void pause() {
    }

    public void resume() {
    }

    /** The view is not used after this, so a pending answer tells no one. */
    public void destroy() {
        adListener = null;
    }
}
