/*
 * Listener for one triggered ad, holding the manager, its config, the ad view and an optional
 * navigator callback. Each ad event it receives becomes a manager tracking call keyed by config id
 * and ad hash code. For interstitials, when showAdvertisement is set, the manager's toast is shown
 * on open and cancelled on click or close. Close and load failure both clear currentLoadedAd and
 * call navigatorListener.onAdDone, so the caller resumes either way. Load success and load failure
 * also update the trigger status.
 */
package com.fenvitor.player.library.managers.ads;

import android.util.Log;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.playerlibrary.model.TriggeredAdConfig;

class TriggeredAdListener extends AdsManager.AdsListener {

    final AdsManager adsManager;
    final String adConfigInfo;
    final TriggeredAdConfig adConfig;
    final AdvertisingView ad;
    final UIComponent.AdScreenNavigatorListener navigatorListener;

    TriggeredAdListener(AdsManager adsManager,  String adConfigInfo,  TriggeredAdConfig adConfig,  AdvertisingView ad,  UIComponent.AdScreenNavigatorListener navigatorListener){
        this.adsManager = adsManager;
        this.adConfigInfo = adConfigInfo;
        this.adConfig = adConfig;
        this.ad = ad;
        this.navigatorListener = navigatorListener;
    }

    @Override
    public void onAdClicked()
    {
        Log.d(AdsManager.TAG, "playTriggeredAd->onAdClicked:" + adConfigInfo);
        adsManager.trackAdClick(adConfig.getId(), ad.adHashCode());

        // The toast shown on open is cancelled when the ad is clicked; rewarded ads never show it,
        // so they skip this step.
        if (ad.isInterstitial() && adsManager.showAdvertisement)
        {
           adsManager.cancelToastMsg();
        }
    }

    @Override
    public void onAdOpened()
    {
        Log.d(AdsManager.TAG, "playTriggeredAd->onAdOpened:" + adConfigInfo);
        AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(),adConfig.getAdUnit());
        adsManager.trackAdView(adConfig.getId(),ad.adHashCode());

        if (ad.isInterstitial() && adsManager.showAdvertisement)
        {
            adsManager.showToastMsg();
        }
    }

    @Override
    public void onAdImpression()
    {
        Log.d(AdsManager.TAG, "playTriggeredAd->onAdImpression:" + adConfigInfo);
        adsManager.trackAdImpression(adConfig.getId(), ad.adHashCode());
        // Requests the tag on impression, besides the requests the Admob views make themselves on
        // open or on completion.
        adsManager.getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false, ad.adHashCode());
    }

    @Override
    public void onAdClosed()
    {
        // Cleared so the manager no longer holds this ad as the loaded one once it is dismissed.
        adsManager.currentLoadedAd = null;
        Log.d(AdsManager.TAG, "playTriggeredAd->onAdClosed:" + adConfigInfo);

        if (ad.isInterstitial() && adsManager.showAdvertisement)
        {
             adsManager.cancelToastMsg();
        }
        adsManager.trackAdDismissed(adConfig.getId(),ad.adHashCode());
        if (navigatorListener != null)
        {
            navigatorListener.onAdDone();
        }

    }

    @Override
    public void onAdLoaded()
    {
        Log.d(AdsManager.TAG, "playTriggeredAd->onAdLoaded:" + adConfigInfo);
        adsManager.trackAdLoad(adConfig.getId(), ad.adHashCode());
        if (adConfig instanceof TriggeredAdConfig)
        {
            adsManager.updateAdTriggerStatus(adConfig, AdsManager.AdStatus.SUCCES);
        }
    }

    @Override
    public void onAdFailedToLoad(String errorCode)
    {
        Log.d(AdsManager.TAG, "playTriggeredAd->onAdFailedToLoad:" + adConfigInfo);
        adsManager.currentLoadedAd = null;

        // Failures are tracked by kind: interstitial failures through trackAdFailed, rewarded ones
        // through trackAdRewardFailed.
        if (ad.isInterstitial())
        {
            adsManager.trackAdFailed(adConfig.getId(), errorCode, ad.adHashCode());
        }
        else {
            adsManager.trackAdRewardFailed(adConfig.getId(), errorCode, ad.adHashCode());
        }
        if (adConfig instanceof TriggeredAdConfig)
        {
            adsManager.updateAdTriggerStatus(adConfig, AdsManager.AdStatus.FAILED);
            // The failure moment is stored on the manager as epoch milliseconds, next to the
            // FAILED status.
            adsManager.lastTriggerAdFailedTimeMillis = System.currentTimeMillis();
        }

        // Navigation resumes after a failure just as after a close, so the caller is not left
        // waiting for an ad that never appeared.
        if (navigatorListener != null)
        {
            navigatorListener.onAdDone();
        }
    }

    @Override
    public void onAdRewarded() {
        Log.d(AdsManager.TAG, "playTriggeredAd->onAdRewarded:" + adConfigInfo);

        // reward success is tracked only for non-interstitial (rewarded) ads
        if (!ad.isInterstitial())
        {
            adsManager.trackAdRewardSuccess(adConfig.getId(), ad.adHashCode());
        }

        // super.onAdRewarded runs for every kind of ad, after the reward tracking above.
        super.onAdRewarded();
    }
}
