/*
 * Wraps an AdMob InterstitialAd behind the AdvertisingView interface. setupAd creates the ad and a
 * listener that relays AdMob callbacks to the shared listener field, load requests an ad built by
 * getAdmobBuilder, and show displays it. setupAd must run first: until then load and show do
 * nothing, isLoaded returns false and adHashCode returns an empty string. Interstitials report
 * themselves as not triggered by a prompt.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

class AdmobInterstitialView extends AdvertisingView
{
    /**
     * Null until setupAd runs; each method below checks for that before touching it.
     */
    private InterstitialAd interstitialAd;

    AdmobInterstitialView(AdvertisingConfig adConfig, StationAdConfig stationAdConfig, Context appContext, AppCompatActivity activityContext)
    {
        super(adConfig, stationAdConfig, appContext, activityContext);
    }

    @Override
    public boolean isInterstitial()
    {
        return true;
    }

    @Override
    public boolean isTriggeredByPrompt() {
        return false;
    }

    @Override
    public String adHashCode(){
        // Empty before setupAd; otherwise this hash code identifies the ad instance in the
        // tracking and tag calls.
        return interstitialAd != null ? String.valueOf(interstitialAd.hashCode()) : "";
    }
    @Override
    public void setupAd()
    {
        // Each call creates a new ad and listener, replacing the previous ones, so load has to be
        // called again afterwards.
        interstitialAd = new InterstitialAd(activityContext);
        interstitialAd.setAdUnitId(adConfig.getAdUnit());
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClicked()
            {
                Log.d(TAG,"Admob On ad clicked->" +adConfig.getId());
                if (listener != null){
                    listener.onAdClicked();
                }

            }

            @Override
            public void onAdLeftApplication()
            {
                Log.d(TAG,"Admob On Left application->" + adConfig.getId());
            }

            @Override
            public void onAdImpression(){
                Log.d(TAG, "Admob On ad impression->" + adConfig.getId());
                if (listener != null){
                    listener.onAdImpression();
                }
            }
            @Override
            public void onAdLoaded()
            {
                Log.d(TAG,"Admob On ad loaded->" + adConfig.getId());
                if (listener != null){
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdOpened()
            {
                // The advertising tag is requested when the ad opens, keyed by the last station,
                // this config's id and the ad's hash code, before the listener hears onAdOpened.
                Log.d(TAG,"Admob On ad opened->"+ adConfig.getId());
                AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false, String.valueOf(interstitialAd.hashCode()));
                if (listener != null){
                    listener.onAdOpened();
                }
            }
            @Override
            public void onAdClosed()
            {
                Log.d(TAG,"Admob On ad closed->"+ adConfig.getId());
                if (listener != null){
                    listener.onAdClosed();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                Log.d(TAG,"Adbmob onAdFailedToLoad " + errorCode +"->"+ adConfig.getId());
                if (listener != null){
                    listener.onAdFailedToLoad(String.valueOf(errorCode));
                }
            }
        });
    }

    @Override
    public boolean isLoaded()
    {
        // True only after setupAd and a finished load; a fresh setupAd call replaces the ad with
        // one that has not loaded.
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    @Override
    public void load()
    {
        if (interstitialAd != null) {
            interstitialAd.loadAd(getAdmobBuilder(adConfig).build());
        }
    }

    @Override
    public void show()
    {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }
}
