/*
 * Builds an inline native ad slot. generateView inflates the layout, picks the ad source from UI
 * attributes and hands the container to AdsManager, then subscribes to two buses. A
 * PURCHASE_PREMIUM action on GeneralActionBus collapses the slot. Each TabChangedBus position
 * resumes or pauses the banner, depending on whether it matches this component's tab_position. The
 * subscriptions and resolved ids stay in fields so that clean can unsubscribe and remove the
 * banner, and those fields stay null until generateView has run.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.station.TabChangedBus;
import com.fenvitor.playerlibrary.model.Event;

import rx.Subscription;

/**
 * This component shows the native ad preview in master detail line or detail list line
 */
public class ANAdsPreview extends UIComponent {

    public static final String TYPENAME = "ads_preview";
    private Subscription actionSubscription;
    /**
     * The resolved ad unit, which also serves as the key for pause, resume, report and removal. It
     * comes from AdsManager when a view id exists, otherwise from the ad_unit_id attribute.
     */
    private String adUnitId;
    private String adViewId;
    private Subscription tabChangedSubscription;
    /**
     * Read from the ad_screen attribute with PREVIEW as the fallback, and sent with every ad
     * report triggered by the close icon.
     */
    private Event.ScreenEnum adScreen;

    /**
     * Default constructor
     */
    public ANAdsPreview(AppCompatActivity activity, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
        super(activity, parent, fm, params, privateParams);
    }

    /**
     * where actual custom ui generation happens. Data and UIAttributes are populated at this point
     *
     * @return the generated ad preview view
     */
    @Override
    protected View generateView() {
        ViewGroup container = (ViewGroup) getLayoutInflater().inflate(R.layout.an_ad_native_master_detail, null);
        ViewGroup adView = container.findViewById(R.id.ads_container);
        TextView labelAd = container.findViewById(R.id.ads_label);
        ImageView ivClose = container.findViewById(R.id.ads_close);

        int textColor = getColorUIAttribute("text_color", Color.BLACK);
        adScreen = getScreen("ad_screen", Event.ScreenEnum.PREVIEW);

        labelAd.setText(StringsManager.getInstance().getString(R.string.an_advertisement));
        labelAd.setTextColor(textColor);
        labelAd.setAlpha(0.5F);

        try {
            // A missing ad_unit attribute leaves adViewId null, which makes getAdUnit fall back to
            // the ad_unit_id attribute.
            adViewId = getUIAttribute("ad_unit") != null ? getUIAttribute("ad_unit").getStringValue() : null;
            adUnitId = getAdUnit(adViewId);

            //prefer to load new ad by viewId.
            if (!TextUtils.isEmpty(adViewId)) {
                Log.d(TAG, "load ad adViewId: " + adViewId);
                // The view-id path takes precedence. Once ad_unit is set, loading goes through
                // loadLayoutAd even if ad_unit_id is also present.
                AdsManager.getInstance().loadLayoutAd(adView, labelAd, ivClose, adViewId, null , true);
            } else if (!TextUtils.isEmpty(adUnitId)){
                // keep previous logic of loading ad.
                Log.d(TAG, "load ad unitId: " + adUnitId);
                AdsManager.getInstance().loadAdForAdUnitId(adView, labelAd, ivClose, null , true, adUnitId);
            } else {
                Log.e(TAG, "Could not load ad preview");
            }
        } catch (Exception ex) {
            // Any exception while resolving or loading is only logged, so the empty container is
            // still returned and the listeners below are still attached.
            Log.e(TAG, "failed to load ad preview: ", ex);
        }
        // The lambda reads both id fields and the screen at click time, so it reports whatever
        // generateView resolved above.
        ivClose.setOnClickListener(v -> AdsManager.getInstance().triggerAdReport(adViewId, adUnitId, adScreen));

        // hide ad when going to purchase premium thru tab
        actionSubscription = GeneralActionBus.getInstance()
                .observe()
                .subscribe(action -> {
                    switch (action) {
                        case GeneralActionBus.PURCHASE_PREMIUM:
                            // Removing the children, zeroing the height and setting GONE together
                            // make the slot take no space at all. The subscription stays active,
                            // so later actions are still delivered.
                            container.removeAllViews();
                            container.getLayoutParams().height = 0;
                            container.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }, error -> {
                    Log.e(TAG, "Could not handle general action bus", error);
                });

        tabChangedSubscription = TabChangedBus.getInstance()
                .observe()
                .subscribe(pos ->{
                    // tab_position defaults to 0, so a component without the attribute resumes
                    // only when tab 0 is selected and pauses on every other tab.
                    if(getUIAttributeIntValue("tab_position", 0) == pos){
                    Log.d(TAG, "on tab changed - resume adView->"+ adUnitId);
                    AdsManager.getInstance().resumeBannerForAdUnit(adUnitId);
                    } else {
                        Log.d(TAG, "on tab changed - pause adView->"+ adUnitId);
                        AdsManager.getInstance().pauseBannerForAdUnit(adUnitId);}});

        return container;
    }

    /* Load the ad unit id, therefore this placeholder will be filled by the ad unit id ad */
    private String getAdUnit(String adViewId) {
        // Any non-null view id, even an empty one, is looked up through AdsManager. The ad_unit_id
        // attribute is read only when adViewId is null.
        if(adViewId != null){
            return AdsManager.getInstance().getAdUnitIdForViewId(adViewId);
        }
       return (getUIAttribute("ad_unit_id") != null) ? getUIAttribute("ad_unit_id").getStringValue() : null;
    }


    /**
     * remove objects (usually subscriptions)
     */
    @Override
    public void clean() {
        // Each subscription is nulled after unsubscribing, so a second call to clean skips it.
        if(actionSubscription != null){
            actionSubscription.unsubscribe();
            actionSubscription = null;
        }
        if(tabChangedSubscription != null){
            tabChangedSubscription.unsubscribe();
            tabChangedSubscription = null;
        }
        AdsManager.getInstance().removeMainBannerForAdUnitId(adUnitId);
        super.clean();
    }

    /**
     * return the typeName corresponding to the json object used when generating the UI
     *
     * @return the typeName
     */
    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
