/*
 * Builds and refreshes a banner filled from the MGID feed. displayBanner inflates the layout and
 * sizes the image from the config: small by default, while large also enlarges the parent. It then
 * registers the view in the shared banner list and subscribes to the refresh bus before requesting
 * the first ad. Every request path, whether from the bus, play or the initial call, goes through
 * callAd, which allows at most one server request per thirty seconds. A response fills the image
 * and text, reports load and visibility, and makes the image open the ad link in a
 * SingleScreenActivity.
 */
package com.fenvitor.player.library.managers.ads;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.MGIDBannerConfig;

import java.lang.ref.WeakReference;
import java.util.List;

import rx.Subscription;

/*
* Create MGID banner view
* */
class MGIDBannerView extends AdvertisingBannerView {
    /**
     * Together with imageView and textView, stays null until displayBanner, so play before that
     * passes only the throttle check and then returns without stamping a time.
     */
    private MGIDBannerConfig config;
    private ImageView imageView;
    private TextView textView;
    private Subscription refreshSubscription;
    /**
     * Epoch milliseconds of the last server request, starting at 0 so the first callAd always
     * passes the throttle.
     */
    private long lastRefreshTime;
    /**
     * Minimum gap between requests, thirty seconds.
     */
    private long REFRESH_RATE_MILLIS = 30000l;

    MGIDBannerView(final AppCompatActivity activity, final AdvertisingConfig advertisingConfig, final ViewGroup parent, TextView adLabel,
                          ImageView adClose, final AdsManager.AdsListener listener, List<WeakReference<Object>> banners) {
        super(activity, advertisingConfig, parent, adLabel, adClose, listener, banners);
    }

    /*
     * Request a refresh of the mgid banner
     * */
    public void play() {
        callAd(config, imageView, textView);
    }

    /*
     * Remove any running subscription from mgid banner
     * */
    public void kill() {
        if (refreshSubscription != null)
            refreshSubscription.unsubscribe();
    }

    @Override
    public void displayBanner() {
        Log.d(TAG, "Start building mgid banner with " + ("id: " + adConfig.getId() + "/" + "unitId:" + adConfig.getAdUnit()));

        View adMgLayout = activityContext.getLayoutInflater().inflate(R.layout.an_ad_mg_detail, null);
        imageView = adMgLayout.findViewById(R.id.mgIdimage);
        // The cast requires this view to be built from an MGIDBannerConfig, and any other config
        // type throws ClassCastException.
        config = (MGIDBannerConfig) this.adConfig;

        // Small dimensions are the default, used both for SMALL and when no size is set.
        float width = parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_small_width);
        float height = parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_small_height);
        if (config.getSize() != null) {
            switch (config.getSize()) {
                case SMALL:
                    Log.d(TAG, "MGID Setup small banner:" + adConfig.getAdUnit());
                    break;
                case LARGE:
                    Log.d(TAG, "MGID Setup large banner:" + adConfig.getAdUnit());
                    // LARGE also records the large width resource and resizes the parent container
                    // itself to the large dimensions.
                    bannerWidthDimension = R.dimen.an_banner_large_width;
                    width = parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_large_width);
                    height = parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_large_height);
                    parentContainer.getLayoutParams().height = parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_large_height);
                    parentContainer.getLayoutParams().width = parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_large_width);
                    break;
            }
        }
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(Math.round(width), Math.round(height));
        imageView.setLayoutParams(layoutParams);
        textView = adMgLayout.findViewById(R.id.mgIdText);
        parentContainer.addView(adMgLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Held weakly so the shared banner list does not keep this view alive.
        banners.add(new WeakReference<Object>(this));

        // Each bus event requests a refresh, still subject to the thirty-second throttle.
        refreshSubscription = MGIDRefreshBus.getInstance().observe().subscribe(refresh -> {
            callAd(config, imageView, textView);
        });
        // First request, which goes straight through because lastRefreshTime is still 0 unless a
        // bus event has already triggered one.
        callAd(config, imageView, textView);
    }

    /**
     * synchronized guards lastRefreshTime between bus events and play. For example, a request at
     * t=100000 sets lastRefreshTime. A bus event at 115000 gives a gap of 15000, below 30000, and
     * returns. One at 130000 passes and requests again.
     */
    private synchronized void callAd(final MGIDBannerConfig config, final ImageView imageView, final TextView textView) {
        long currentTime = System.currentTimeMillis();
        Log.d(TAG, "callAdMGID-> diff is:" + (currentTime - lastRefreshTime) + ";current time is:" + Util.getDate(currentTime) + " lastRefreshTime:" + Util.getDate(lastRefreshTime));

        if ((currentTime - lastRefreshTime) < REFRESH_RATE_MILLIS) {
            return;
        }
        if (config == null || imageView == null || textView == null) {
            return;
        }
        Log.d(TAG, "Call mgId server for refresh ....");
        // Stamped before the request, so a failed request also blocks retries for the next thirty
        // seconds.
        lastRefreshTime = System.currentTimeMillis();
        MGIDManager.getInstance().subscribeToAd(config.getAdUnit(),
                mgidResponses -> {
                    Log.d(TAG, "Received mgid response....");
                    trackBannerLoad();
                    markBannerVisible();
                    textView.setVisibility(View.VISIBLE);
                    // Only the first response is shown, matching the single item MGIDManager asks
                    // for.
                    MGIDResponse response = mgidResponses.get(0);
                    GlideManager.getGlide(imageView.getContext(), response.getImage()).into(imageView);
                    // Text is the title, a hyphen and the description, each part skipped when
                    // empty. For example, title A and description B give A-B, while an empty title
                    // gives -B.
                    StringBuilder builder = new StringBuilder();
                    if (!TextUtils.isEmpty(response.getTitle()))
                        builder.append(response.getTitle());
                    if (!TextUtils.isEmpty(response.getDescription()))
                        builder.append("-").append(response.getDescription());
                    textView.setText(builder.toString());
                    Log.d(TAG, "Receive image:" + response.getImage() + ",title:" + builder.toString());
                    imageView.setOnClickListener(v -> {
                        // The click is tracked and the link opened only when a link exists and the
                        // activity is a SingleScreenActivity. Otherwise the tap does nothing.
                        if (!TextUtils.isEmpty(response.getLink()) && (activityContext instanceof SingleScreenActivity)) {
                            trackBannerClick();
                            ((SingleScreenActivity) activityContext).openView(response.getLink());
                        }
                    });
                }, error -> {
                    Log.e(TAG, "Could not load mgid", error);
                    trackBannerFailed(error.getMessage());
                });
    }
}
