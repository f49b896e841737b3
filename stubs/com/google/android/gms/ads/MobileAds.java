// Stand-in for Google Play services ads: the ads initialiser. The ad service here has no ads, so
// there is nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
        Log.d("FamilyTrackerGG", "MobileAds: initialized (stand-in, no ads)");
    }
}
