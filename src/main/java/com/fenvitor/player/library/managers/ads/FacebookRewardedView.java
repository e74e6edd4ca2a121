/*
 * Wraps a Facebook Audience Network rewarded video behind the AdvertisingView contract, reporting
 * itself as non-interstitial and triggered by prompt. setupAd creates the video ad on the
 * application context and attaches an extended listener. That listener relays load, error, click,
 * impression, completion and close to the inherited listener when it is set. Completion also
 * records an ad view in analytics against the last station id before the reward is passed on.
 * Before setupAd the ad is null, so isLoaded is false and load and show do nothing.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdExtendedListener;

/*
 * Create a facebook rewarded ad
 * */

class FacebookRewardedView extends AdvertisingView {

    /**
     * Null until setupAd, and replaced together with a fresh listener on each later call.
     */
    private RewardedVideoAd rewardedVideoAd;

    FacebookRewardedView(AdvertisingConfig adConfig, StationAdConfig stationAdConfig, Context appContext, AppCompatActivity activityContext) {
        super(adConfig, stationAdConfig, appContext, activityContext);
    }

    /**
     * Empty string before setup, otherwise the ad object's hash code, so callers can tell
     * successive ad instances apart.
     */
    @Override
    public String adHashCode() {
        if (rewardedVideoAd != null)
            return String.valueOf(rewardedVideoAd.hashCode());
        return "";
    }

    @Override
    public boolean isInterstitial() {
        return false;
    }

    @Override
    public boolean isTriggeredByPrompt() {
        return true;
    }

    @Override
    public void setupAd() {
        Log.d(TAG, "setupFacebookRewardedAd: " + adConfig.getAdUnit());
        // Uses the application context, whereas the interstitial view uses the activity.
        rewardedVideoAd = new RewardedVideoAd(appContext, adConfig.getAdUnit());

        // The extended listener adds an activity-destroyed callback, which is left empty here, so
        // closing is signalled only through onRewardedVideoClosed.
        RewardedVideoAdExtendedListener rewardedVideoAdExtendedListener = new RewardedVideoAdExtendedListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                // Rewarded video ad failed to load
                Log.d(TAG, "facebook reward error " + error.getErrorCode() + ":" + error.getErrorMessage());
                if (listener != null)
                    listener.onAdFailedToLoad(error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Rewarded video ad is loaded and ready to be displayed
                Log.d(TAG, "facebook reward loaded");
                if (listener != null)
                    listener.onAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Rewarded video ad clicked
                if (listener != null)
                    listener.onAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Called after Rewarded video ad is displayed to the user
                if (listener != null)
                    listener.onAdImpression();
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.d(TAG, "facebook reward completed: " + adConfig.getId());
                // Rewarded Video View Complete - the video has been played to the end.
                // You can use this event to initialize your reward
                AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adConfig.getAdUnit());

                if (listener != null)
                    listener.onAdRewarded();
            }

            @Override
            public void onRewardedVideoActivityDestroyed() {
                // Called after rewarded video ad closed
            }


            @Override
            public void onRewardedVideoClosed() {
                Log.d(TAG, "facebook reward closed " + adConfig.getId());
                // The Rewarded Video ad was closed
                if (listener != null)
                    listener.onAdClosed();
            }
        };
        // Attached inside setupAd so it is in place before any load call.
        rewardedVideoAd.setAdListener(rewardedVideoAdExtendedListener);
    }

    @Override
    public boolean isLoaded() {
        if (rewardedVideoAd != null)
            return rewardedVideoAd.isAdLoaded();
        return false;
    }

    /**
     * No-op before setupAd, and results come back through onAdLoaded or onError.
     */
    @Override
    public void load() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.loadAd();
        }
    }

    /**
     * Does not consult isLoaded, so the caller decides whether the ad is ready.
     */
    @Override
    public void show() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.show();
        }
    }
}
