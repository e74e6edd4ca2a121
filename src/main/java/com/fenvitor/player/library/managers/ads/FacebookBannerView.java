/*
 * Shows a Facebook Audience Network banner in the container held by AdvertisingBannerView.
 * displayBanner maps the configured size to an SDK size and a width resource, then creates the
 * view and stores it in the base class's adBanner. It then wires a listener, adds the view to the
 * container and starts the load. Listener callbacks go to the base tracking helpers and the shared
 * ads listener, and the advertising tag is requested on impression rather than on load.
 */
package com.fenvitor.player.library.managers.ads;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.FacebookBannerConfig;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.List;

class FacebookBannerView extends AdvertisingBannerView {

    FacebookBannerView(AppCompatActivity activityContext,
                       AdvertisingConfig adConfig,
                       ViewGroup parentContainer,
                       TextView adLabel,
                       ImageView adClose,
                       AdsManager.AdsListener uiListener,
                       List<WeakReference<Object>> banners) {
        super(activityContext, adConfig, parentContainer, adLabel, adClose, uiListener, banners);
    }

    @Override
    public void displayBanner() {
        // BANNER_HEIGHT_50 is the fallback when the config has no size, and in that case
        // bannerWidthDimension is left unchanged.
        AdSize adSize = AdSize.BANNER_HEIGHT_50;
        // adConfig must be a FacebookBannerConfig; otherwise this cast throws ClassCastException.
        FacebookBannerConfig facebookBannerConfig = (FacebookBannerConfig) adConfig;
        if (facebookBannerConfig.getSize() != null) {
            switch (facebookBannerConfig.getSize()) {
                case SMALL:
                    adSize = AdSize.BANNER_HEIGHT_50;
                    bannerWidthDimension = R.dimen.an_banner_small_width;
                    break;
                case MEDIUM:
                    adSize = AdSize.BANNER_HEIGHT_90;
                    bannerWidthDimension = R.dimen.an_banner_medium_width;
                    break;
                case LARGE:
                    adSize = AdSize.RECTANGLE_HEIGHT_250;
                    bannerWidthDimension = R.dimen.an_banner_large_width;
                    break;
            }
        }
        // The local name shadows the field, so the field is set explicitly through this and read
        // inside the listener via FacebookBannerView.this.
        AdView adBanner = new AdView(parentContainer.getContext(), adConfig.getAdUnit(), adSize);

        this.adBanner = adBanner;
        adBanner.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                // Errors pass the message text, not the numeric code, to both the listener and the
                // failure tracker.
                Log.d(TAG, "failed to setupLoad " + adConfig.getClass().getSimpleName() + " : " + adConfig.getAdUnit() + "code " + adError.getErrorCode() + " " + adError.getErrorMessage());
                if (listener != null) {
                    listener.onAdFailedToLoad(adError.getErrorMessage());
                }
                trackBannerFailed(adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                markBannerVisible();
                if (listener != null) {
                    listener.onAdLoaded();
                }
                trackBannerLoad();
            }

            @Override
            public void onAdClicked(Ad ad) {
                trackBannerClick();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                trackBannerImpression();

                // The tag uses the stored banner's hash, or -1 if the field has been cleared, so
                // the request is made either way.
                int hashCode = FacebookBannerView.this.adBanner != null ? FacebookBannerView.this.adBanner.hashCode() : -1;
                AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(),
                        adConfig.getId(),
                        false,
                        String.valueOf(hashCode));
            }
        });
        // The view is added full width with wrap-content height whatever the container type, and
        // only then is the load started.
        parentContainer.addView(adBanner, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        adBanner.loadAd();
    }
}
