package com.obvarex.android.familytrackergg;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

/**
 * Base listener whose callbacks all do nothing, so subclasses override only what they need.
 */
public class InterstitialAdListener extends AdListener {
    private Context context;

    public InterstitialAdListener(Context context) {
        this.context = context;
    }

    @Override
    public void a() {
    }

    @Override
    public void onAdFailedToLoad(int errCode) {
    }

    @Override
    public void c() {
    }

    @Override
    public void d() {
    }

    @Override
    public void b() {
    }
}
