/*
 * Wraps an AerServ interstitial for one ad unit behind the AdvertisingView contract. setupAd
 * builds the shared config and subscribes to app visibility so that a failed ad is rebuilt when
 * the app comes back into view. It also installs an event listener that relays SDK events to the
 * base listener on the UI thread. The code never calls a separate load method on the SDK. Instead,
 * load(), a dismissal, a failure and the visibility callback all build a new AerServInterstitial
 * from the same config. setupAd must run first so that config exists before load or show.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServInterstitial;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.StationAdConfig;

import rx.android.schedulers.AndroidSchedulers;

class AerServInterstitialView extends AdvertisingView {

    private AerServInterstitial interstitial;
    private AerServConfig config;
    /**
     * Set by an AD_FAILED event and cleared by PRELOAD_READY or by the visibility callback after
     * it rebuilds; only that callback reads it.
     */
    private boolean interstitalAdFailed;

    AerServInterstitialView(AdvertisingConfig adConfig,
                            StationAdConfig stationAdConfig,
                            Context context,
                            AppCompatActivity activityContext) {
        super(adConfig, stationAdConfig, context, activityContext);
    }

    @Override
    public String adHashCode() {
        // Empty string before setupAd has built an instance; otherwise the identity hash of the
        // current instance, which changes every time the instance is rebuilt.
        return interstitial != null ? String.valueOf(interstitial.hashCode()) : "";
    }

    @Override
    public void setupAd() {
        Log.d(TAG, "setupAerServInterstitial->" + adConfig.getAdUnit());
        // config is kept in a field so every later rebuild reuses the same activity, ad unit and
        // event listener object.
        config = new AerServConfig(activityContext, adConfig.getAdUnit());
        interstitial = new AerServInterstitial(config);

        // aerserv: reload an intestitial when the app becomes visible again if it failed
        AppStateManager.getInstance().getAppVisibleObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(visible -> {
                    // Only a true visibility value after a failure triggers a rebuild, and the
                    // flag is cleared first, so repeated visible emissions rebuild at most once
                    // per failure.
                    if (visible && interstitalAdFailed) {
                        interstitalAdFailed = false;
                        // try again now that the app is visible
                        interstitial = new AerServInterstitial(config);
                    }
                }, throwable -> Log.e(TAG, "Could not observe app state", throwable));

        // SDK callbacks are posted to the UI thread, so field updates and listener calls happen on
        // the main thread, the same thread the visibility subscriber observes on.
        config.setEventListener((aerServEvent, list) -> activityContext.runOnUiThread(() -> {
            Log.d(TAG, "Interstitial AerServ: " + adConfig.getAdUnit() + " " + aerServEvent.toString() + " event fired with args: " + list.toString());
            switch (aerServEvent) {
                case PRELOAD_READY: {
                    interstitalAdFailed = false;
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                }
                break;
                case AD_FAILED: {
                    String error;
                    // The args hold the message at index 0 and, when the list is longer than one,
                    // an Integer code at index 1, so ["timeout", 3] gives "Ad failed with code=3,
                    // reason=timeout".
                    if (list.size() > 1) { // Error code present
                        Integer errorCode = (Integer) list.get(1);
                        String errorMsg = (String) list.get(0);
                        error = "Ad failed with code=" + errorCode + ", reason=" + errorMsg;
                    } else {
                        error = "Ad Failed with message: " + list.get(0).toString();
                    }
                    // The flag is raised and a replacement instance is built at once; the
                    // visibility callback builds yet another if the app becomes visible while the
                    // flag is still set.
                    interstitalAdFailed = true;
                    interstitial = new AerServInterstitial(config);
                    if (listener != null) {
                        listener.onAdFailedToLoad(error);
                    }
                    Log.e(TAG, "Interstitial AerServ:" + adConfig.getAdUnit() + " failed with error:" + error);
                    break;
                }
                // On AD_LOADED the listener receives onAdOpened followed by onAdLoaded, in that
                // order.
                case AD_LOADED:
                    Log.d(TAG, "Interstitial AerServ: " + adConfig.getAdUnit() + "is loaded");
                    if (listener != null) {
                        listener.onAdOpened();
                        listener.onAdLoaded();
                    }
                    break;
                case AD_DISMISSED:
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                    // A fresh instance replaces the one just shown, so isLoaded stays true and
                    // show can be called again without an explicit load.
                    interstitial = new AerServInterstitial(config);
                    break;
                case AD_IMPRESSION:
                    Log.d(TAG, "Interstitial AerServ: " + adConfig.getAdUnit() + "  is ad impression");
                    if (listener != null) {
                        listener.onAdImpression();
                    }
                    break;
                case AD_COMPLETED:
                    Log.d(TAG, "Interstitial AerServ: " + adConfig.getAdUnit() + "is completed");
                    break;
                default:
                    Log.d(TAG, "Interstitial AerServ: " + adConfig.getAdUnit() + " " + aerServEvent.toString() + " event fired with args: " + list.toString());
                    break;

            }
        }));
    }

    @Override
    public boolean isLoaded() {
        // Reports only that an instance exists; it becomes true once setupAd runs and stays true,
        // since no path here sets interstitial back to null.
        return interstitial != null;
    }

    @Override
    public void load() {
        // Replaces whatever instance exists with a new one built from config, regardless of the
        // failure flag.
        interstitial = new AerServInterstitial(config);
    }

    @Override
    public void show() {
        if (interstitial != null) {
            interstitial.show();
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
