/*
 * Base for full-screen ads such as interstitials and rewarded ads, which subclasses set up, load
 * and show through the abstract methods. A Builder picks the concrete subclass by matching the
 * config's simple class name against AdvertisingViewConfigEnum. The base constructor decides
 * whether test ads are requested and derives a device id. getAdmobBuilder and getDFPBuilder turn
 * keywords, station targeting tags and the user's consent into ad requests for subclasses to send.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.fenvitor.playerlibrary.model.TriggeredAdConfig;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

/**
 * Helper that strips the complexity of creating and managing interstitial and rewarded ads
 */

public abstract class AdvertisingView {
    protected static final String TAG = AdvertisingView.class.getSimpleName();
    protected AdvertisingConfig adConfig;
    /**
     * True when the cfg_is_on_store resource is false; it decides whether deviceId is registered
     * as a test device in both request builders.
     */
    private boolean showTestAd; //for admob and dfp
    private String deviceId;

    protected AppCompatActivity activityContext;
    protected Context appContext;
    protected AdsManager.AdsListener listener;
    private StationAdConfig stationAdConfig;


    AdvertisingView(AdvertisingConfig config, StationAdConfig stationAdConfig, Context appContext, AppCompatActivity activityContext) {
        this.adConfig = config;
        this.appContext = appContext;
        this.activityContext = activityContext;
        this.stationAdConfig = stationAdConfig;

        //for testing ads (admob, dfp etc)
        showTestAd = !appContext.getResources().getBoolean(R.bool.cfg_is_on_store);
        // Passes the device's ANDROID_ID through Util.md5 and upper-cases the result, which gives
        // the id that the request builders add as a test device.
        deviceId = Util.md5(Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
    }

    public abstract void setupAd();

    /**
     * An empty hook that subclasses may override; nothing in this class calls it.
     */
    public void postSetupAd() {
    }

    public abstract void load();

    public abstract boolean isLoaded();

    public abstract void show();

    public abstract boolean isInterstitial();

    public abstract boolean isTriggeredByPrompt();

    public abstract String adHashCode();

    public AdsManager.AdsListener getListener() {
        return listener;
    }

    public void setListener(AdsManager.AdsListener listener) {
        this.listener = listener;
    }

    public static Builder builder(AdvertisingConfig config, StationAdConfig stationAdConfig) {
        return new Builder(config, stationAdConfig);
    }


    /**
     * Every request carries the fixed test device, and the current device is added only when
     * showTestAd is true. Keywords come from the config passed in, which may differ from the field
     * of the same name.
     */
    protected AdRequest.Builder getAdmobBuilder(AdvertisingConfig adConfig) {
        final AdRequest.Builder builder =
                new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        if (showTestAd) // Test device
        {
            builder.addTestDevice(deviceId);
        }

        if (adConfig.getKeywords() != null && adConfig.getKeywords().size() > 0) {
            for (String keyword : adConfig.getKeywords()) {
                builder.addKeyword(keyword);
            }
        }

        //configure GDPR
        if (ApplicationManager.getInstance().isGdprUserConsent() != null) {
            // non personalized ads
            Bundle extras = new Bundle();
            // Consent is a nullable Boolean: null adds no extras, true sends npa "0", and false
            // sends npa "1", which asks AdMob for non-personalized ads.
            extras.putString("npa", ApplicationManager.getInstance().isGdprUserConsent() ? "0" : "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        return builder;
    }

    /**
     * Builds the Google Ad Manager request the same way as getAdmobBuilder but adds no consent
     * extras; instead, each entry of the station's DFP key tags becomes a custom targeting pair.
     */
    protected PublisherAdRequest.Builder getDFPBuilder(AdvertisingConfig adConfig) {
        final PublisherAdRequest.Builder builder =
                new PublisherAdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        if (showTestAd) // Test device
        {
            builder.addTestDevice(deviceId);
        }

        if (adConfig.getKeywords() != null && adConfig.getKeywords().size() > 0) {
            for (String keyword : adConfig.getKeywords()) {
                builder.addKeyword(keyword);
            }
        }

        if (stationAdConfig != null && stationAdConfig.getDfpKeyTags() != null) {
            for (String key : stationAdConfig.getDfpKeyTags().keySet()) {
                builder.addCustomTargeting(key, stationAdConfig.getDfpKeyTags().get(key));
            }
        }

        return builder;
    }

    static final class Builder {
        private TriggeredAdConfig.TriggersEnum trigger;
        private AdvertisingConfig adConfig;
        private StationAdConfig stationAdConfig;
        private Context appContext;
        private AppCompatActivity activityContext;

        Builder(AdvertisingConfig config, StationAdConfig stationAdConfig) {
            this.adConfig = config;
            this.stationAdConfig = stationAdConfig;
        }

        Builder withAppContext(Context appContext) {
            this.appContext = appContext;
            return this;
        }

        Builder withActivityContext(AppCompatActivity activityContext) {
            this.activityContext = activityContext;
            return this;
        }

        Builder withTrigger(TriggeredAdConfig.TriggersEnum trigger) {
            this.trigger = trigger;
            return this;
        }

        /**
         * Returns null when the config is null or its simple class name is not an
         * AdvertisingViewConfigEnum constant. Enum names without a case here, such as
         * DFPVastConfig, reach default and also give null. withAppContext must be called first,
         * because the base constructor reads resources from appContext; otherwise the exception is
         * caught, logged and turned into null.
         */
        public AdvertisingView build() {
            if (adConfig == null) {
                return null;
            }

            try {
                AdvertisingViewConfigEnum configEnum = AdvertisingViewConfigEnum.valueOf(adConfig.getClass().getSimpleName());
                switch (configEnum) {
                    case AdmobInterstitialConfig:
                        return new AdmobInterstitialView(adConfig, stationAdConfig, appContext, activityContext);
                    case FacebookInterstitialConfig:
                        return new FacebookInterstitialView(adConfig, stationAdConfig, appContext, activityContext);
                    case MopubInterstitialConfig:
                        return new MopubInterstitialView(adConfig, stationAdConfig, appContext, activityContext);
                    case DFPInterstitialConfig:
                        return new DFPInterstitialView(adConfig, stationAdConfig, appContext, activityContext);
                    case AerServInterstitialConfig:
                        return new AerServInterstitialView(adConfig, stationAdConfig, appContext, activityContext);
                    case AdmobRewardedConfig:
                        return new AdmobRewardedView(adConfig, stationAdConfig, appContext, activityContext);
                    case FacebookRewardedConfig:
                        return new FacebookRewardedView(adConfig, stationAdConfig, appContext, activityContext);
                    case AerServRewardedConfig:
                        return new AerServRewardedView(adConfig, stationAdConfig, appContext, activityContext);
                    case InstreamaticInterstitialConfig:
                        return new InstreamaticInterstitialView(adConfig, stationAdConfig, appContext, activityContext);
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.w(TAG, "Could not create rewarded ad view for:" + adConfig.getAdUnit() + " " + e.getMessage());
            }

            return null;
        }
    }
}
