/*
 * onCreate stores the instance and starts loading the first interstitial before any activity runs,
 * so screens can call getInstance and ask for the ad. Each LoadAdsFb call replaces the field with
 * a fresh InterstitialAd and drops the previous one.
 */
package com.drameto.brightness.control;

import android.app.Application;

import com.facebook.ads.InterstitialAd;

/**
 * The application: holds the one interstitial ad that the screens show.
 */
public class MainApplication extends Application {
    private static MainApplication instance;
    public InterstitialAd mInterstitialAdfb;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LoadAdsFb();
    }

    /** Replaces the interstitial with a new one and starts loading it. */
    public void LoadAdsFb() {
        mInterstitialAdfb = new InterstitialAd(this, getString(R.string.facebook_interstitial_id));
        mInterstitialAdfb.loadAd();
    }

    public boolean isLoaded() {
        // The null check covers calls made before onCreate has set the field.
        return mInterstitialAdfb != null && mInterstitialAdfb.isAdLoaded();
    }

    /** Shows the interstitial when one is loaded; false when there is none to show. */
    public boolean requestNewInterstitialfb() {
        if (isLoaded()) {
            mInterstitialAdfb.show();
            return true;
        }
        return false;
    }
}
