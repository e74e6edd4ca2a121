/*
 * Wraps a MoPub interstitial as an AdvertisingView. setupAd must run first, since it creates the
 * interstitial for the activity and ad unit and registers the callbacks; until then isLoaded
 * returns false, load and show do nothing and adHashCode returns an empty string. Each callback
 * forwards to the optional listener as loaded, failed with the error code text, opened, clicked or
 * closed. When the ad is shown, a tag is requested through AdsManager using the last station id,
 * the config id and the interstitial's hash.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

class MopubInterstitialView extends AdvertisingView {
    private MoPubInterstitial interstitialAd;

    MopubInterstitialView(AdvertisingConfig adConfig, StationAdConfig stationAdConfig, Context appContext, AppCompatActivity activityContext) {
        super(adConfig, stationAdConfig, appContext, activityContext);
    }

    /**
     * Fixed answers: this ad is never triggered by a prompt and always counts as an interstitial.
     */
    public boolean isTriggeredByPrompt() {
        return false;
    }

    public boolean isInterstitial() {
        return true;
    }

    @Override
    public String adHashCode() {
        if (interstitialAd != null) {
            return String.valueOf(interstitialAd.hashCode());
        }
        return "";
    }

    @Override
    public void setupAd() {
        // Each call creates a fresh instance and overwrites the field, so later load, show,
        // isLoaded and hash calls all use the newest one.
        interstitialAd = new MoPubInterstitial(activityContext, adConfig.getAdUnit());
        interstitialAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                Log.d(TAG, "mopub interstitialAd loaded");
                if (listener != null)
                    listener.onAdLoaded();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                Log.d(TAG, "mopub interstitialAd failed " + errorCode.toString());
                Log.d(TAG, errorCode.toString());
                if (listener != null)
                    listener.onAdFailedToLoad(errorCode.toString());
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                // The tag is requested on show rather than on load, after the listener hears the
                // ad opened, so the metric counts displayed interstitials.
                if (listener != null)
                    listener.onAdOpened();

                // track loading key metric

                AdsManager.getInstance().getAdvertisingTag(
                        ApplicationManager.getLastStationId(),
                        adConfig.getId(),
                        false,
                        String.valueOf(interstitialAd.hashCode())   // unique identifier for a loaded ad( hash )
                );
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                if (listener != null)
                    listener.onAdClicked();
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                if (listener != null)
                    listener.onAdClosed();
            }
        });
    }

    @Override
    public boolean isLoaded() {
        if (interstitialAd != null) {
            // Readiness comes straight from the MoPub instance, not from any flag kept here.
            return interstitialAd.isReady();
        }
        return false;
    }

    @Override
    public void load() {
        if (interstitialAd != null) {
            interstitialAd.load();
        }
    }

    @Override
    public void show() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

}
