/*
 * Wraps the AdMob rewarded-video ad behind AdvertisingView. setupAd gets the rewarded ad from
 * MobileAds and attaches a listener that relays load, open, close, reward and failure events to
 * the shared listener field, while load and show act on that ad. load passes the configured unit
 * id together with a request from getAdmobBuilder. These ads count as prompt-triggered and not
 * interstitial, which TriggeredAdListener uses to pick reward tracking over interstitial tracking.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

class AdmobRewardedView extends AdvertisingView
{
    /**
     * Null until setupAd runs; isLoaded, load, show and adHashCode check for that and then do
     * nothing, return false or return an empty string.
     */
    private RewardedVideoAd rewardedVideoAd;

    AdmobRewardedView(AdvertisingConfig adConfig, StationAdConfig stationAdConfig, Context appContext, AppCompatActivity activityContext)
    {
        super(adConfig, stationAdConfig, appContext, activityContext);
    }

    @Override
    public boolean isInterstitial()
    {
        return false;
    }

    @Override
    public boolean isTriggeredByPrompt() {
        return true;
    }

    @Override
    public void setupAd()
    {
        // video rewarded
        Log.d(TAG, "setupAdmobRewardedAd:" + adConfig.getAdUnit());

        // Obtained with the application context rather than the activity context passed to the
        // constructor.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(appContext);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

            @Override
            public void onRewardedVideoAdLoaded() {
                Log.d(TAG, "rewarded loaded->" + adConfig.getId());

                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.d(TAG, "rewarded opened->" + adConfig.getId());

                if (listener != null) {
                    listener.onAdOpened();
                }
            }

            // Start, left-application and completion events are not passed to the listener;
            // completion only requests the tag.
            @Override
            public void onRewardedVideoStarted() {
                Log.d(TAG, "rewarded started->" + adConfig.getId());
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.d(TAG, "rewarded closed->" + adConfig.getId());

                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onRewarded(RewardItem reward) {
                Log.d(TAG, "rewarded success->" + adConfig.getId());

                if (listener != null) {
                    listener.onAdRewarded();
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.d(TAG, "rewarded left application->" + adConfig.getId());
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // The int error code is passed on as its decimal string, matching the other ad
                // views.
                Log.d(TAG, "rewarded failed->" + adConfig.getId());

                if (listener != null) {
                    listener.onAdFailedToLoad(String.valueOf(i));
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.d(TAG, "rewarded completed->" + adConfig.getId());

                // The interstitial requests the tag when it opens, but the rewarded ad requests it
                // only once the video completes.
                AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false, String.valueOf(rewardedVideoAd.hashCode()));
            }
        });
    }

    @Override
    public boolean isLoaded()
    {
        return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
    }

    @Override
    public void load() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.loadAd(adConfig.getAdUnit(), getAdmobBuilder(adConfig).build());
        }
    }

    @Override
    public void show() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.show();
        }
    }

    @Override
    public String adHashCode(){
        return rewardedVideoAd != null ? String.valueOf(rewardedVideoAd.hashCode()) : "";
    }
}
