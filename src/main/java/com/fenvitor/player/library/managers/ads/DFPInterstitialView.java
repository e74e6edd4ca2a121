/*
 * Wraps a Google publisher interstitial behind AdvertisingView. setupAd creates the ad for the
 * configured unit and forwards each listener callback to the base listener. load then requests an
 * ad using a request built by getDFPBuilder, and show displays it. All three methods ignore calls
 * while the ad is null, so load and show do nothing before setupAd.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

class DFPInterstitialView extends AdvertisingView {

    /**
     * Null until setupAd runs; the same instance is then reused for every load and show.
     */
    private PublisherInterstitialAd ad;

    DFPInterstitialView(AdvertisingConfig adConfig,
                        StationAdConfig stationAdConfig,
                        Context context,
                        AppCompatActivity activityContext) {
        super(adConfig, stationAdConfig, context, activityContext);
    }

    @Override
    public String adHashCode() {
        return ad != null ? String.valueOf(ad.hashCode()) : "";
    }

    @Override
    public void setupAd() {
        // Create the interstitial.
        ad = new PublisherInterstitialAd(activityContext);
        ad.setAdUnitId(adConfig.getAdUnit());

        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdImpression() {
                if (listener != null) {
                    listener.onAdImpression();
                }
            }

            @Override
            public void onAdLoaded() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (listener != null) {
                    listener.onAdOpened();
                }
                // The tag request is made when the ad opens, not when it loads, and is keyed by
                // the ad's hash as a string.
                AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(),
                        adConfig.getId(),
                        false,
                        String.valueOf(ad.hashCode()));
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The numeric code is logged and passed to the listener as text, so 3 becomes "3".
                Log.d(TAG, "onAdFailedToLoad " +
                        errorCode);
                if (listener != null) {
                    listener.onAdFailedToLoad(String.valueOf(errorCode));
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        // True only after setupAd has run and the SDK reports a loaded ad.
        return ad != null && ad.isLoaded();
    }

    @Override
    public void load() {
        if (ad != null) {
            // Each call sends a fresh request built from adConfig through the base class helper.
            ad.loadAd(getDFPBuilder(adConfig).build());
        }
    }

    @Override
    public void show() {
        if (ad != null) {
            ad.show();
        }
    }

    @Override
    public boolean isInterstitial() {
        return true;
    }

    @Override
    public boolean isTriggeredByPrompt() {
        return false;
    }
}
