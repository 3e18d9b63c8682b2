/*
 * Wraps the Google Mobile Ads views for one activity: a full-screen ad that loads and then shows
 * itself, and a banner found by view id whose visibility follows its load and click events. Every
 * request is built the same way by getAdRequest, with no extra options.
 */
package com.bralatec.pidio.utils;

import android.app.Activity;
import android.view.View;

import androidx.annotation.IdRes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobHelper {

    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    private Activity mActivity;

    public AdmobHelper(Activity activity) {
        this.mActivity = activity;
    }

    private AdRequest getAdRequest() {

        return new AdRequest.Builder().build();
    }

    public AdView getAdView() {
        return mAdView;
    }

    /**
     * Each call replaces the previous interstitial. The listener shows the ad as soon as it
     * finishes loading, so no separate show call is needed.
     */
    public void initializeAdFullscreen(String adId) {
        mInterstitialAd = new InterstitialAd(mActivity);
        mInterstitialAd.setAdUnitId(adId);

        AdRequest adRequest = getAdRequest();

        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {

            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    public void loadAdsBanner(@IdRes int adViewId) {
        
        // The id must belong to the activity's current layout; mAdView, and so getAdView, stays
        // null until this runs.
        mAdView = mActivity.findViewById(adViewId);
        AdRequest adRequest = getAdRequest();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                mAdView.setVisibility(View.GONE);
            }


            @Override
            public void onAdLeftApplication() {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                mAdView.setVisibility(View.VISIBLE);

            }
        });
        mAdView.loadAd(adRequest);

    }

    /**
     * Needs initializeAdFullscreen to have run first; if the ad is still loading, nothing happens.
     */
    public void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

}
