/*
 * Wraps a Facebook Audience Network interstitial so it can be driven through the AdvertisingView
 * contract. setupAd builds the ad against the activity and attaches a listener. That listener logs
 * each SDK callback and forwards it to the inherited listener when one is set. load, show and
 * isLoaded then delegate to that ad. Until setupAd has run the ad is null, so isLoaded reports
 * false, adHashCode returns an empty string, and load and show do nothing.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

class FacebookInterstitialView extends AdvertisingView {

    /**
     * Null until setupAd runs, and each method that touches it checks for null first.
     */
    private InterstitialAd interstitialAd;

    /*
        * Create an interstitial ad
       * */
    FacebookInterstitialView(AdvertisingConfig adConfig, StationAdConfig stationAdConfig, Context appContext, AppCompatActivity activityContext) {
        super(adConfig, stationAdConfig, appContext, activityContext);
    }

    /**
     * Identifies the current ad object by its hash code, so a new value appears after each setupAd
     * call and an empty string before the first.
     */
    @Override
    public String adHashCode() {
        if (interstitialAd != null)
            return String.valueOf(interstitialAd.hashCode());
        return "";
    }

    @Override
    public boolean isInterstitial() {
        return true;
    }

    @Override
    public void setupAd() {
        Log.d(TAG, "setup facebook interstitialAd");
        // Built on the activity rather than the application context, unlike the rewarded Facebook
        // view. The config's ad unit selects the placement. Calling setupAd again replaces both
        // the ad and its listener.
        interstitialAd = new InterstitialAd(activityContext, adConfig.getAdUnit());
        // Each callback null-checks the listener, since it may be set or cleared after setup.
        // Displayed maps to opened, dismissed to closed, error to failed-to-load with the SDK
        // message, and impression logging to impression.
        interstitialAd.setAdListener(
                new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        Log.d(TAG, "facebook interstitialAd displayed id: " + adConfig.getId() + " adUnitId:" + adConfig.getAdUnit());
                        if (listener != null)
                            listener.onAdOpened();
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        Log.d(TAG, "facebook interstitialAd dismissed id: " + adConfig.getId() + " adUnitId:" + adConfig.getAdUnit());
                        if (listener != null)
                            listener.onAdClosed();
                    }

                    @Override
                    public void onError(Ad ad, AdError error) {// Ad error callback
                        Log.d(TAG, "facebook interstitialAd failed to setupLoad " + adConfig.getClass().getSimpleName() + " : " +
                                adConfig.getAdUnit() + "code" + error.getErrorCode() + " " + error.getErrorMessage());
                        if (listener != null)
                            listener.onAdFailedToLoad(error.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Log.d(TAG, "facebook interstitialAd loaded id:" + adConfig.getId() + " adUnitId:" + adConfig.getAdUnit());
                        if (listener != null)
                            listener.onAdLoaded();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        Log.d(TAG, "facebook interstitialAd clicked id:" + adConfig.getId() + " adUnitId:" + adConfig.getAdUnit());
                        if (listener != null)
                            listener.onAdClicked();
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        Log.d(TAG, "facebook interstitialAd logging impression id:" + adConfig.getId() + " adUnitId:" + adConfig.getAdUnit());
                        if (listener != null)
                            listener.onAdImpression();
                    }
                });
    }

    @Override
    public boolean isLoaded() {
        if (interstitialAd != null)
            return interstitialAd.isAdLoaded();
        return false;
    }

    /**
     * Does nothing before setupAd, and the outcome arrives later through onAdLoaded or onError.
     */
    @Override
    public void load() {
        if (interstitialAd != null)
            interstitialAd.loadAd();
    }

    /**
     * Does not check isLoaded itself, so readiness is left to the caller.
     */
    @Override
    public void show() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    /**
     * Reports false, the opposite of the rewarded Facebook view.
     */
    @Override
    public boolean isTriggeredByPrompt() {
        return false;
    }

}
