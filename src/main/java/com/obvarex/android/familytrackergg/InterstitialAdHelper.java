/*
 * Loads one interstitial ad and shows it as soon as loading finishes. The constructor takes the ad
 * unit id from a string resource and attaches a listener whose onAdLoaded calls showAd, so a
 * caller only calls loadAd and the ad is shown later, from the listener callback.
 */
package com.obvarex.android.familytrackergg;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdHelper {
    private InterstitialAd interstitialAd;
    private Context context;

    public InterstitialAdHelper(Context context) {
        this.context = context;

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_unit_id));
        interstitialAd.setAdListener(new InterstitialAdListener(context){
            @Override
            public void onAdLoaded(){
                super.onAdLoaded();
                showAd();
            }
            @Override
            public void onAdFailedToLoad(int errorCode){
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

    /**
     * The isLoaded check keeps show from running on an ad that has not finished loading.
     */
    private void showAd(){
        // Show ad only if it's ready.
        if(interstitialAd.isLoaded()){
            interstitialAd.show();
        }
    }

    /**
     * Each call sends a fresh request; nothing is shown here, because display waits for the
     * listener's onAdLoaded.
     */
    public void loadAd(){
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);
    }
}
