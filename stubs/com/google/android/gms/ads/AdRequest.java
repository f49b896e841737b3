// Stand-in for Google Play services ads: an ad request.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.function.Supplier;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** The ad service here has no ads: logs the request, then answers "no ad" on the main looper. */
    static void answerNoAd(String who, final Supplier<AdListener> listener) {
        Log.d("FamilyTrackerGG", who + ": loadAd (stand-in, no ad)");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener.get() != null)
                    listener.get().onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }
}
