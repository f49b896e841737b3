/*
 * Shows the feedback layout with a banner ad that always loads. It passes the activity's pause,
 * resume and destroy on to the ad view, so the ad stops and releases its work together with the
 * screen.
 */
package com.obvarex.android.familytrackergg;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

public class FeedbackActivity extends AppCompatActivity {
	private com.google.android.gms.ads.AdView adView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
    	adView = (com.google.android.gms.ads.AdView) findViewById(R.id.ad);
    	adView.setVisibility(View.VISIBLE);
    	// Ad events go to an InterstitialAdListener built with this activity.
    	adView.setAdListener(new InterstitialAdListener(this));
    	com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
    	adView.loadAd(adRequest);
	}

	@Override
	public void onDestroy(){
		// The ad view is destroyed before super.onDestroy, while the activity is still valid.
		adView.destroy();
		super.onDestroy();
		Log.i("FamilyTrackerGG", "feedback: destroyed!------");
	}
	
	@Override
	public void onPause(){
		adView.pause();
		super.onPause();
		Log.i("FamilyTrackerGG", "feedback: onPause---");
	}

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
		Log.i("FamilyTrackerGG", "feedback: onResume----");
    }

}
