/*
 * Shows a Google publisher banner inside the container held by AdvertisingBannerView.
 * displayBanner builds the view and attaches it with layout params suited to the container type.
 * It then picks ad sizes and a width resource from the banner config, stores the view as adBanner,
 * wires an ad listener and starts a request. The listener feeds the base class's tracking helpers
 * and the shared ads listener. On load, it also asks AdsManager for an advertising tag keyed by
 * the banner's hash.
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
import com.fenvitor.playerlibrary.model.DFPBannerConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.lang.ref.WeakReference;
import java.util.List;

class DFPBannerView extends AdvertisingBannerView {

    DFPBannerView(AppCompatActivity activityContext,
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
        // Create an ad.
        PublisherAdView mAdView = new PublisherAdView(parentContainer.getContext());
        mAdView.setAdUnitId(adConfig.getAdUnit());

        // set proper layout params
        if (parentContainer instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mAdView.setLayoutParams(layoutParams);
            parentContainer.addView(mAdView);
        } else {
            parentContainer.addView(mAdView, RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }

        // adConfig must be a DFPBannerConfig; otherwise this cast throws ClassCastException.
        DFPBannerConfig dfpBannerConfig = (DFPBannerConfig) adConfig;
        if (dfpBannerConfig.getSize() != null) {
            // Each size offers its fixed AdSize plus SMART_BANNER as a second option and records a
            // width dimension for the base class. A null size gets BANNER and SMART_BANNER and
            // leaves bannerWidthDimension unchanged.
            switch (dfpBannerConfig.getSize()) {
                case SMALL:
                    mAdView.setAdSizes(AdSize.BANNER, AdSize.SMART_BANNER);
                    bannerWidthDimension = R.dimen.an_banner_small_width;
                    break;
                case MEDIUM:
                    mAdView.setAdSizes(AdSize.LARGE_BANNER, AdSize.SMART_BANNER);
                    bannerWidthDimension = R.dimen.an_banner_large_width;
                    break;
                case LARGE:
                    mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE, AdSize.SMART_BANNER);
                    bannerWidthDimension = R.dimen.an_banner_medium_width;
                    break;
            }
        } else {
            mAdView.setAdSizes(AdSize.BANNER, AdSize.SMART_BANNER);
        }

        // Stored before the listener is attached, since onAdLoaded reads adBanner for the hash it
        // passes to AdsManager.
        adBanner = mAdView;

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                if (listener != null) {
                    listener.onAdFailedToLoad(String.valueOf(errorCode));
                }
                // Failures are tracked with no message; only the numeric code reaches the
                // listener, as text such as "3".
                trackBannerFailed(null);
            }

            @Override
            public void onAdLoaded() {
                markBannerVisible();
                // Uses the hash of the current adBanner, or -1 if the field has been cleared, so
                // the tag request still goes out.
                int hashCode = adBanner != null ? adBanner.hashCode() : -1;
                AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(),
                        adConfig.getId(),
                        false,
                        String.valueOf(hashCode));
                if (listener != null) {
                    listener.onAdLoaded();
                }
                trackBannerLoad();
            }

            @Override
            public void onAdClicked() {
                trackBannerClick();
            }

            @Override
            public void onAdImpression() {
                trackBannerImpression();
            }
        });


        // Create an ad request.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();

        // An exception thrown synchronously by loadAd is logged and swallowed; failures reported
        // later arrive through onAdFailedToLoad instead.
        try {
            mAdView.loadAd(adRequest);
        } catch (Exception ex) {
            Log.d(TAG, ex.getLocalizedMessage());
        }
    }

}
