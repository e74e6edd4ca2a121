/*
 * Wraps an AerServ rewarded placement, built on the SDK's interstitial class with preload turned
 * on, behind the AdvertisingView contract. Setup is deferred: setupAd does nothing, and
 * postSetupAd builds the config, the first instance, a visibility subscription and an event
 * listener, all only once. Events are handled on the UI thread. There, PRELOAD_READY sets
 * isLoaded, failure and dismissal kill and drop the instance, and a reward is tracked in analytics
 * before the listener hears of it. load rebuilds the instance from the saved config, so it does
 * nothing until postSetupAd has run.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServInterstitial;
import com.aerserv.sdk.AerServVirtualCurrency;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.StationAdConfig;

import rx.android.schedulers.AndroidSchedulers;

class AerServRewardedView extends AdvertisingView {

    private AerServInterstitial rewardedVideoAd;
    private AerServConfig aerServConfig;
    /**
     * Set only by PRELOAD_READY and cleared on failure or dismissal; load does not touch it, and
     * it is the sole answer of isLoaded.
     */
    private boolean isLoaded;
    /**
     * Raised on AD_FAILED and lowered by VC_READY or by the visibility callback once that callback
     * rebuilds.
     */
    private boolean adFailed = false;

    @Override
    public String adHashCode() {
        return rewardedVideoAd != null ? String.valueOf(rewardedVideoAd.hashCode()) : "";
    }

    AerServRewardedView(AdvertisingConfig adConfig,
                        StationAdConfig stationAdConfig,
                        Context context,
                        AppCompatActivity activityContext) {
        super(adConfig, stationAdConfig, context, activityContext);
    }

    @Override
    public void setupAd() {
        //nothing to do here
    }

    @Override
    public void postSetupAd() {
        // The null check makes postSetupAd run its body once; later calls build no second config,
        // subscription or listener.
        if (aerServConfig == null) {
            Log.d(TAG, "Post setuoAd->" + adConfig.getAdUnit());
            // Preload is requested on the shared config, so every instance built from it,
            // including rebuilds in load and in the visibility callback, uses the same settings.
            aerServConfig = new AerServConfig(activityContext, adConfig.getAdUnit())
                    .setPreload(true);
            rewardedVideoAd = new AerServInterstitial(aerServConfig);

            // aerserv: reload an intestitial when the app becomes visible again if it failed
            AppStateManager.getInstance().getAppVisibleObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(visible -> {
                                // Runs only after a failure; clearing the flag before rebuilding
                                // means further visible emissions do nothing until the next
                                // AD_FAILED.
                                if (visible && adFailed) {
                                    adFailed = false;
                                    // try again now that the app is visible
                                    rewardedVideoAd = new AerServInterstitial(aerServConfig);
                                }
                            }, throwable -> Log.e(TAG, "Could not observe app state", throwable)
                    );

            // Each SDK event is posted to the UI thread, so these field changes happen on the main
            // thread, where the visibility subscriber also runs.
            aerServConfig.setEventListener((aerServEvent, list) -> activityContext.runOnUiThread(() -> {
                Log.d(TAG, "Rewarded AerServ: " + adConfig.getAdUnit() + " " + aerServEvent.toString() + " event fired with args: " + list.toString());
                switch (aerServEvent) {
                    case PRELOAD_READY:
                        isLoaded = true;
                        break;
                    case AD_FAILED:
                        String error;
                        // Args carry the message at index 0 and, if present, an Integer code at
                        // index 1: ["timeout", 3] becomes "Ad failed with code=3, reason=timeout",
                        // while a one-element list uses only its toString.
                        if (list.size() > 1) { // Error code present
                            Integer errorCode = (Integer) list.get(1);
                            String message = (String) list.get(0);
                            error = "Ad failed with code=" + errorCode + ", reason=" + message;
                        } else {
                            error = "Ad Failed with message: " + list.get(0).toString();
                        }
                        // The failed instance is killed and dropped before the listener runs.
                        // Until load or the visibility callback builds a new one, show does
                        // nothing and isLoaded is false.
                        if (rewardedVideoAd != null) {
                            rewardedVideoAd.kill();
                        }
                        rewardedVideoAd = null;
                        isLoaded = false;
                        if (listener != null) {
                            listener.onAdFailedToLoad(error);
                        }
                        // Raised after the listener call; the visibility callback reads it to
                        // rebuild once the app is visible again.
                        adFailed = true;
                        break;
                    case AD_DISMISSED:
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                        if (rewardedVideoAd != null) {
                            rewardedVideoAd.kill();
                        }
                        // After dismissal the instance is gone until load() builds the next one.
                        rewardedVideoAd = null;
                        isLoaded = false;
                        break;
                    case VC_READY:
                        // Currency details are logged only when the first arg is an
                        // AerServVirtualCurrency. In every case adFailed is cleared afterwards,
                        // which cancels a pending visibility rebuild.
                        if (list.get(0) != null && list.get(0) instanceof AerServVirtualCurrency) {
                            AerServVirtualCurrency virtualCurrency = (AerServVirtualCurrency) list.get(0);
                            String vcReady = "Virtual Currency PLC has loaded:"
                                    + "\n PLC_ID=" + adConfig.getAdUnit()
                                    + "\n name=" + virtualCurrency.getName()
                                    + "\n amount=" + virtualCurrency.getAmount().toString()
                                    + "\n buyerName=" + virtualCurrency.getBuyerName()
                                    + "\n buyerPrice=" + virtualCurrency.getBuyerPrice();
                            Log.d(TAG, "Rewarded AerServVirtualCurrency :" + vcReady);
                        }
                        adFailed = false;
                        break;
                    case VC_REWARDED:
                        if (list.get(0) != null && list.get(0) instanceof AerServVirtualCurrency) {
                            AerServVirtualCurrency virtualCurrency = (AerServVirtualCurrency) list.get(0);
                            String vcReward = "Virtual Currency PLC has rewarded:"
                                    + "\n PLC_ID=" + adConfig.getAdUnit()
                                    + "\n name=" + virtualCurrency.getName()
                                    + "\n amount=" + virtualCurrency.getAmount().toString()
                                    + "\n buyerName=" + virtualCurrency.getBuyerName()
                                    + "\n buyerPrice=" + virtualCurrency.getBuyerPrice();
                            Log.d(TAG, "Rewarded AerServVirtualCurrency :" + vcReward);

                        }
                        // The analytics view is recorded against the last station id and the ad
                        // unit before the listener learns of the reward, even when the args held
                        // no currency object.
                        AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adConfig.getAdUnit());
                        if (listener != null) {
                            listener.onAdRewarded();
                        }
                        break;
                    // AD_LOADED only notifies the listener, because loaded state comes from
                    // PRELOAD_READY alone; events with no case here get only the log line above.
                    case AD_LOADED:
                        if (listener != null) {
                            listener.onAdLoaded();
                        }
                        break;
                    case AD_IMPRESSION:
                        if (listener != null) {
                            listener.onAdImpression();
                        }
                        break;
                }
            }));
        }
    }

    @Override
    public boolean isLoaded() {
        // Reflects the last PRELOAD_READY, failure or dismissal event, not whether an instance
        // currently exists.
        return isLoaded;
    }

    @Override
    public void load() {
        // Rebuilds once postSetupAd has made the config, also after a failure or dismissal dropped
        // the instance; a replaced instance is killed first.
        if (aerServConfig != null) {
            if (rewardedVideoAd != null) {
                rewardedVideoAd.kill();
            }
            rewardedVideoAd = new AerServInterstitial(aerServConfig);
        }
    }

    @Override
    public void show() {
        // The instance is null after a failure or dismissal until load rebuilds it, and in that
        // gap show does nothing.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.show();
        }
    }

    @Override
    public boolean isInterstitial() {
        return false;
    }

    @Override
    public boolean isTriggeredByPrompt() {
        // The two interstitial views shown return false here and true for isInterstitial; this
        // view reverses both answers.
        return true;
    }
}
