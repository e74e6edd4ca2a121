/*
 * Shows a MoPub banner inside the parent container supplied to the base banner class.
 * displayBanner creates the banner view, registers its listener, attaches it at full width and
 * content height, then sets the ad unit and starts loading. On load it marks the banner visible,
 * requests a tag through AdsManager keyed on the view's hash, notifies the optional listener and
 * records the load. On failure it forwards the error code text to the listener and the tracker.
 * isAdAlreadyAttached reports whether the container's first child already shows this config's ad
 * unit.
 */
package com.fenvitor.player.library.managers.ads;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;
import java.util.List;

class MopubBannerView extends AdvertisingBannerView {

    MopubBannerView(AppCompatActivity hostingActivity, AdvertisingConfig adConfig, ViewGroup parentContainer, TextView adLabel, ImageView adClose, AdsManager.AdsListener adsListener, List<WeakReference<Object>> banners) {
        super(hostingActivity, adConfig, parentContainer, adLabel, adClose, adsListener, banners);
    }

    /**
     * True only when the container's first child is a MoPubView with the configured ad unit id; an
     * empty container or another view type yields false before the cast is reached, so the cast
     * cannot throw.
     */
    protected boolean isAdAlreadyAttached() {
        return (parentContainer.getChildCount() > 0
                && parentContainer.getChildAt(0) instanceof MoPubView
                && ((MoPubView) parentContainer.getChildAt(0)).getAdUnitId().equals(adConfig.getAdUnit())
        );
    }

    @Override
    public void displayBanner() {
        MoPubView mAdView = new MoPubView(parentContainer.getContext());
        // Kept in the shared base-class field so the load callback can hash it as the identifier
        // of this ad.
        adBanner = mAdView;

        // listen to AdListener events
        mAdView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView moPubView) {
                markBannerVisible();

                // Falls back to -1 if adBanner was cleared before the callback fired; the hash
                // string identifies this loaded ad in the tag request.
                int banner_id = adBanner != null ? adBanner.hashCode() : -1;

                // track loading key metric
                AdsManager.getInstance().getAdvertisingTag(
                        ApplicationManager.getLastStationId(),  // station
                        adConfig.getId(),   // placementId
                        false,  // is interstitial ad
                        String.valueOf(banner_id)   // unique identifier for a loaded ad( hash )
                );

                // propagate success for issued onAdLoaded() callback
                if (listener != null) {
                    listener.onAdLoaded();
                }

                // signal that our ad graphical view was loaded
                trackBannerLoad();
            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode errorCode) {
                Log.d(TAG, "failed to setupLoad banner ad mopub:" + errorCode);

                // send upstream error callback
                if (listener != null) {
                    listener.onAdFailedToLoad(errorCode.toString());
                }

                // signal that our ad graphical view failed
                trackBannerFailed(errorCode.toString());
            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {
                // signal that our ad graphical view was clicked on
                trackBannerClick();
            }

            // Expand and collapse events are deliberately ignored.
            @Override
            public void onBannerExpanded(MoPubView moPubView) {
            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {
            }
        });

        parentContainer.addView(mAdView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // ID is required!
        mAdView.setAdUnitId(adConfig.getAdUnit());
        // Loading starts only after the ad unit id is set; the outcome arrives through
        // onBannerLoaded or onBannerFailed above.
        mAdView.loadAd();
    }
}
