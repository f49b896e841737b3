// Stand-in for Google Play services ads: a banner ad view, usable from a layout. The ad service
// here has no ads: loadAd answers "no ad" (onAdFailedToLoad(ERROR_CODE_NO_FILL), posted to the main
// looper) and nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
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
        Log.d("FamilyTrackerGG", "AdView: loadAd (stand-in, no ad)");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null)
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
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
