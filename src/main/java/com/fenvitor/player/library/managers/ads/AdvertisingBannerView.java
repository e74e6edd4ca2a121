/*
 * Shows one banner ad inside a host ViewGroup and reports its events for analytics. A Builder
 * picks a concrete subclass by matching the config's simple class name against
 * AdvertisingConfigEnum. displayAdBanner then clears the container, lets the subclass's
 * displayBanner create and add the ad view, and pads the label and close icon around it.
 * Subclasses call the markBanner and trackBanner methods from their ad callbacks, and they share
 * adBanner, bannerWidthDimension and the banners list with this base class. Tracking depends on
 * the app log level, which is read once at construction.
 */
package com.fenvitor.player.library.managers.ads;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.Station;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class that works for different types of banners
 */

public abstract class AdvertisingBannerView {
    protected static final String TAG = AdvertisingBannerView.class.getSimpleName();
    AdvertisingConfig adConfig;
    /**
     * Set by the subclass's displayBanner and cleared by showAdContainer before each new display;
     * its hash code identifies the banner instance in analytics events.
     */
    Object adBanner; // potentially null;
    protected AdsManager.AdsListener listener;
    AppCompatActivity activityContext;
    ViewGroup parentContainer;
    /**
     * Shared list to which subclasses append a weak reference for each banner they create; the
     * Builder supplies a fresh empty list unless withBanners passes one in.
     */
    List<WeakReference<Object>> banners;
    private TextView adLabel;
    private ImageView adClose;
    /**
     * A resource id, not a pixel size; it starts as the small banner width, and a subclass may
     * switch it inside displayBanner before setupText reads it.
     */
    int bannerWidthDimension;
    /**
     * Read once in the constructor; it is 0 when ApplicationManager has no instance, and 0 passes
     * neither tracking threshold, so nothing is tracked.
     */
    private int adLogLevel; ///how much will we log ad events for analytics
    /**
     * Impressions and clicks are tracked at this level or above, while loads and failures are
     * tracked only at exactly level 5, so level 6 tracks impressions and clicks but not loads.
     */
    private final static int BANNER_IMPRSSIONS_AND_CLICKS_LOG_LEVEL = 4;
    private final static int BANNER_LOADS_AND_FAILED_LOADS_LOG_LEVEL = 5;

    AdvertisingBannerView(AppCompatActivity context, AdvertisingConfig config, ViewGroup parentContainer,
                          TextView adLabel, ImageView adClose, AdsManager.AdsListener listener,
                          List<WeakReference<Object>> banners) {
        this.adConfig = config;
        this.listener = listener;
        this.activityContext = context;
        this.parentContainer = parentContainer;
        this.banners = banners;

        this.adLabel = adLabel;
        this.adClose = adClose;

        bannerWidthDimension = R.dimen.an_banner_small_width;

        adLogLevel = ApplicationManager.getInstance() == null ? 0 : ApplicationManager.getInstance().getAppLogLevel();
    }

    public String getAdUnitId() {
        return adConfig != null ? adConfig.getAdUnit() : null;
    }

    /**
     * Order matters here. The attached check comes first so that a banner already showing the same
     * unit is not torn down. showAdContainer then removes old views and clears adBanner before
     * displayBanner adds the new one. setupText runs last because displayBanner may change
     * bannerWidthDimension.
     */
    void displayAdBanner() {
        if (isAdAlreadyAttached()) { //already added
            return;
        }  // nothing to do, already attached

        // A missing config or an empty ad unit hides the container, label and close icon and
        // removes any previous banner.
        if (adConfig == null || TextUtils.isEmpty(adConfig.getAdUnit())) {
            hideAdContainer(); //just remove everything from adContainer because nothing to display
            return;
        }

        Log.d(TAG, "displayBanner " + adConfig.getClass().getSimpleName() + " : " + adConfig.getAdUnit());

        //prepare space where to place advert
        showAdContainer();
        //setup banner with specific implementation
        displayBanner();

        //set size of banner and position
        setupText();
    }

    abstract void displayBanner();

    /**
     * True only when the first child is an AdView whose ad unit equals the config's; subclasses
     * that use another view type override this check.
     */
    protected boolean isAdAlreadyAttached() {
        return parentContainer.getChildCount() > 0 && parentContainer.getChildAt(0) instanceof AdView &&
                ((AdView) parentContainer.getChildAt(0)).getAdUnitId().equals(adConfig.getAdUnit());
    }

    void trackBannerImpression() {
        if (adLogLevel >= BANNER_IMPRSSIONS_AND_CLICKS_LOG_LEVEL && adLogLevel != 0) {
            AnalyticsManager.getInstance().trackAdImpression(getStation(), adConfig.getId(), bannerInstanceId());
        }
    }

    void trackBannerClick() {
        if (adLogLevel >= BANNER_IMPRSSIONS_AND_CLICKS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdClick(getStation(), adConfig.getId(), bannerInstanceId());
        }
    }

    void trackBannerLoad() {
        if (adLogLevel == BANNER_LOADS_AND_FAILED_LOADS_LOG_LEVEL) { //special level for loads and failed loads
            AnalyticsManager.getInstance().trackAdLoad(getStation(), adConfig.getId(), bannerInstanceId());
        }
    }

    void trackBannerFailed(String errorMessage) {
        if (adLogLevel == BANNER_LOADS_AND_FAILED_LOADS_LOG_LEVEL) {//special level for loads and failed loads
            AnalyticsManager.getInstance().trackAdFailed(getStation(), adConfig.getId(), errorMessage, bannerInstanceId());
        }
    }

    /**
     * Returns the banner's hash code as text, or "-1" when no banner is set, so all analytics
     * events from one banner share one id.
     */
    private String bannerInstanceId() {
        return String.valueOf(adBanner != null ? adBanner.hashCode() : -1);
    }

    /**
     * Synchronized with markBannerInvisible on this object. Shows the container, the label with
     * the localized advertisement text and the close icon, then logs the banner's measured size in
     * dp.
     */
    synchronized void markBannerVisible() {
        parentContainer.setVisibility(View.VISIBLE);
        if (adLabel != null) {
            adLabel.setVisibility(View.VISIBLE);
            adLabel.setText(StringsManager.getInstance().getString(R.string.an_advertisement));
            Log.d(TAG, "markBannerVisible->markLabel visible...." + adConfig.getAdUnit());
        }
        if (adClose != null) {
            adClose.setVisibility(View.VISIBLE);
            Log.d(TAG, "markBannerVisible->markAdClose visible..." + adConfig.getAdUnit());
        }

        //log the measured banner size in dp
        if (adBanner != null && adBanner instanceof AerServBannerExtended) {
            // densityDpi / 160 gives pixels per dp: at 480 dpi the factor is 3, so a measured 150
            // px becomes 50 dp.
            int height = (int) (((AerServBannerExtended) adBanner).getMeasuredHeightAndState() / (activityContext.getResources().getDisplayMetrics().densityDpi / 160f));
            int width = (int) (((AerServBannerExtended) adBanner).getMeasuredWidthAndState() / (activityContext.getResources().getDisplayMetrics().densityDpi / 160f));

            Log.d(TAG, "markBannerVisible-> banner height is:" + height + " for" + adConfig.getAdUnit());
            Log.d(TAG, "markBannerVisible-> banner width is:" + width + " for" + adConfig.getAdUnit());
        }
    }

    /**
     * Hides only the label and close icon; the container and the banner view stay as they are.
     */
    synchronized protected void markBannerInvisible() {
        if (adLabel != null) {
            adLabel.setVisibility(View.GONE);
        }
        if (adClose != null) {
            adClose.setVisibility(View.GONE);
        }
    }

    /**
     * Centres the label and close icon on the banner by padding each with half the space the
     * banner leaves across the display width.
     */
    private void setupText() {
        if (adLabel != null) {
            DisplayMetrics out = new DisplayMetrics();
            activityContext.getWindowManager().getDefaultDisplay().getMetrics(out);

            // A missing or invalid dimension resource is logged, and the padding is left
            // unchanged.
            try {
                int dimension = parentContainer.getContext().getResources().getDimensionPixelSize(bannerWidthDimension);
                // Example: a 1080 px wide display and a 960 px banner dimension leave 120 px, so
                // the padding is 60 px.
                int padding = (out.widthPixels - dimension) / 2;
                adLabel.setPadding(0, 0, padding, 0);

                if (adClose != null) {
                    //place close icon to the right
                    adClose.setPadding(padding, 0, 0, 0);
                }

            } catch (Exception e) {
                Log.e(TAG, "Could not handle banner dimension:" + bannerWidthDimension, e);
            }
        }
    }

    /**
     * Used when there is nothing to show: collapses the container and removes every child so that
     * no stale banner remains.
     */
    private void hideAdContainer() {
        parentContainer.setVisibility(View.GONE);
        parentContainer.removeAllViews();
        if (adLabel != null) {
            adLabel.setVisibility(View.GONE);
        }
        if (adClose != null) {
            adClose.setVisibility(View.GONE);
        }
    }

    /**
     * Because adBanner is cleared here, instance ids report -1 rather than the previous banner's
     * hash if displayBanner stops before setting it.
     */
    private void showAdContainer() {
        parentContainer.setVisibility(View.VISIBLE);
        parentContainer.removeAllViews();
        adBanner = null;
    }

    private Station getStation() {
        return ApplicationManager.getInstance().getLastStation();
    }

    public static Builder builder(AppCompatActivity context) {
        return new Builder(context);
    }

    /**
     * Collects the activity, config, views, listener and banner list, then build() passes them all
     * to the matching subclass.
     */
    static final class Builder {
        private AppCompatActivity activityContext;
        private AdvertisingConfig adConfig;
        private ViewGroup parentContainer;
        private TextView adLabel;
        private ImageView adClose;
        private AdsManager.AdsListener listener;
        List<WeakReference<Object>> banners = new ArrayList<>();

        Builder(AppCompatActivity context) {
            this.activityContext = context;
        }

        Builder withAdConfig(AdvertisingConfig config) {
            this.adConfig = config;
            return this;
        }

        Builder withParentContainer(ViewGroup parent) {
            this.parentContainer = parent;
            return this;
        }

        Builder withAdsLabel(TextView label) {
            this.adLabel = label;
            return this;
        }

        Builder withAdsClose(ImageView adClose) {
            this.adClose = adClose;
            return this;
        }

        Builder withAdListener(AdsManager.AdsListener listener) {
            this.listener = listener;
            return this;
        }

        Builder withBanners(List<WeakReference<Object>> banners) {
            this.banners = banners;
            return this;
        }


        /**
         * Returns null when there is no config, when the config's simple class name is not an
         * AdvertisingConfigEnum constant (valueOf throws and the error is logged), or when a
         * subclass constructor throws. Each of the six enum constants has a case, so a valid name
         * yields a view unless construction fails.
         */
        public AdvertisingBannerView build() {
            if (adConfig == null) {
                return null;
            }

            try {
                AdvertisingConfigEnum advertisingConfigEnum = AdvertisingConfigEnum.valueOf(adConfig.getClass().getSimpleName());
                switch (advertisingConfigEnum) {
                    case AdmobBannerConfig:
                        return new AdmobBannerView(activityContext, adConfig, parentContainer, adLabel, adClose, listener, banners);
                    case MGIDBannerConfig:
                        return new MGIDBannerView(activityContext, adConfig, parentContainer, adLabel, adClose, listener, banners);
                    case DFPBannerConfig:
                        return new DFPBannerView(activityContext, adConfig, parentContainer, adLabel, adClose, listener, banners);
                    case FacebookBannerConfig:
                        return new FacebookBannerView(activityContext, adConfig, parentContainer, adLabel, adClose, listener, banners);
                    case AerServBannerConfig:
                        return new AerServBannerView(activityContext, adConfig, parentContainer, adLabel, adClose, listener, banners);
                    case MopubBannerConfig:
                        return new MopubBannerView(activityContext, adConfig, parentContainer, adLabel, adClose, listener, banners);
                    default:
                        break;
                }

            } catch (Exception e) {
                Log.e(TAG, "Could not create adview for:" + adConfig.getAdUnit(), e);
            }

            return null;
        }
    }


}
