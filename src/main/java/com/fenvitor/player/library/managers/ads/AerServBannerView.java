/*
 * Shows an AerServ banner in the shared container. displayBanner builds and sizes the banner view,
 * adds it centred, and wires the SDK's events into the base class's visibility, listener and
 * tracking methods. The config's size picks the small or large dimensions; for large it also
 * resizes the container and the width that setupText pads against.
 */
package com.fenvitor.player.library.managers.ads;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.AerServBannerConfig;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Helper aerserv banner view
 */

class AerServBannerView extends AdvertisingBannerView {

    AerServBannerView(AppCompatActivity context, AdvertisingConfig config, ViewGroup parentContainer, TextView adLabel, ImageView adClose, AdsManager.AdsListener listener, List<WeakReference<Object>> banners) {
        super(context, config, parentContainer, adLabel, adClose, listener, banners);
    }

    /**
     * Matches on the AerServBannerExtended view type instead of AdView, so a banner already
     * showing the same unit is not reloaded.
     */
    @Override
    protected boolean isAdAlreadyAttached() {
        return (parentContainer.getChildCount() > 0 && parentContainer.getChildAt(0) instanceof AerServBannerExtended) &&
                (((AerServBannerExtended) parentContainer.getChildAt(0)).getAdUnitId().equals(adConfig.getAdUnit())); //already added
    }

    @Override
    public void displayBanner() {
        // Setup
        AerServConfig config = new AerServConfig(activityContext, adConfig.getAdUnit());

        // Create the banner
        AerServBanner banner = new AerServBannerExtended(activityContext, adConfig.getAdUnit()).configure(config);
        // The Builder creates this class only for configs whose simple class name is
        // AerServBannerConfig, so this cast holds for views built that way.
        AerServBannerConfig bannerConfig = (AerServBannerConfig) adConfig;

        int bannerWidth = parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_small_width);
        int bannerHeight = parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_small_height);

        // A null size or SMALL keeps the small dimensions read above.
        if (bannerConfig.getSize() != null) {
            switch (bannerConfig.getSize()) {
                case SMALL:
                    Log.d(TAG, "Aersev Setup small banner:" + adConfig.getAdUnit());
                    break;
                case LARGE:
                    Log.d(TAG, "Aersev Setup large banner:" + adConfig.getAdUnit());
                    // Changing the base class's dimension here makes setupText, which runs after
                    // displayBanner, pad the label for the large width.
                    bannerWidthDimension = R.dimen.an_banner_large_width;

                    bannerWidth = parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_large_width);
                    bannerHeight = parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_large_height);

                    parentContainer.getLayoutParams().height = parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_large_height);
                    parentContainer.getLayoutParams().width = parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_large_width);
                    break;
                default:
                    break;
            }
        }

        // The banner view gets the chosen pixel size and is centred in its parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(bannerWidth), Math.round(bannerHeight));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        banner.setLayoutParams(params);
        parentContainer.addView(banner);
        // Stored so that the base tracking methods and the event handler below can use this
        // banner's hash code.
        adBanner = banner;

        // Setup events
        Log.d(TAG, "setEventListener");
        // Each SDK callback is posted to the UI thread because it touches views and the listener;
        // hashcode is read when each event runs.
        config.setEventListener((AerServEvent event, List<Object> args) ->
                activityContext.runOnUiThread(() -> {
                    int hashcode = (adBanner != null) ? adBanner.hashCode() : -1;
                    switch (event)
                    {
                        case AD_LOADED:
                            Log.d(TAG, "Banner AerServ: " + adConfig.getAdUnit()  + "  hashcode:" + hashcode + "  is loaded");
                            trackBannerLoad();
                            break;
                        // The host listener's onAdLoaded fires on impression, not on AD_LOADED,
                        // and the label and close icon are shown only at that point.
                        case AD_IMPRESSION:
                            Log.d(TAG, "Banner AerServ: " + adConfig.getAdUnit()  + "  hashcode:" + hashcode + "  is ad impression");

                            AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false, String.valueOf(hashcode));
                            markBannerVisible();

                            if (listener != null) {
                                listener.onAdLoaded();
                            }
                            trackBannerImpression();
                            break;
                        case AD_CLICKED:
                            Log.d(TAG, "Banner AerServ: " + adConfig.getAdUnit() + "  hashcode:" + hashcode + " " + event.toString() + " event fired with args: " + args.toString());
                            trackBannerClick();
                            break;
                        case AD_FAILED:
                            String errMsg;
                            // With two or more args, index 0 is taken as the reason and index 1 as
                            // the code, so args ["timeout", 3] give "Ad failed with code=3,
                            // reason=timeout"; otherwise the first arg's text is used.
                            if (args.size() > 1) {
                                Integer errCode = (Integer) args.get(1);
                                String errReason = (String) args.get(0);
                                errMsg = "Ad failed with code=" + errCode + ", reason=" + errReason;
                            } else {
                                errMsg = "Ad Failed with message: " + args.get(0).toString();
                            }
                            Log.e(TAG, "Banner AerServ:" + adConfig.getAdUnit() + "  hashcode:" + hashcode + " failed with error:" + errMsg);
                            if (listener != null) {
                                listener.onAdFailedToLoad(errMsg);
                            }
                            trackBannerFailed(errMsg);
                            break;
                        // There is no break here, so the default log line is written as well.
                        case AD_COMPLETED:
                            Log.d(TAG, "Banner AerServ: " + adConfig.getAdUnit() + "  hashcode:" + hashcode + " is completed");
                        default:
                            Log.d(TAG, "Banner AerServ: " + adConfig.getAdUnit() + "  hashcode:" + hashcode + " " + event.toString() + " event fired with args: " + args.toString());
                            break;
                    }
                })
        );

        // Display
        banner.show();
        // After show(), the banner is added as a weak reference to the shared list supplied
        // through the Builder.
        banners.add(new WeakReference<Object>(banner));
    }
}
