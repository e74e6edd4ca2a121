/*
 * Settings panel that shows the user's remaining restricted minutes and offers a rewarded ad for
 * more time. It is visible only when the app restriction has a rewarded-ad action. The remaining
 * time comes from RestrictionsManager and is refreshed every minute and whenever a "user_reward"
 * event arrives. clean() cancels both subscriptions.
 */
package com.fenvitor.player.library.restrict;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.playerlibrary.model.ApplicationRestrictionUserAction;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows restriction option from settings page
 */
public class RestrictionsSettingsView extends UIComponent
{
    public static final String TYPENAME = "restrict_settings";

    private TextView timeRemaining;
    /**
     * Minutes granted by the rewarded-ad action; stays 0 when the view is hidden.
     */
    private int rewardTime = 0;
    private Subscription actionSubscription;
    private Subscription timer;
    private TextView timeTag;

    public RestrictionsSettingsView(AppCompatActivity context,
                                    UIComponent parent,
                                    FragmentManager fragmentManager,
                                    UIObject object,
                                    UIObject objectData)
    {
        super(context, parent, fragmentManager, object, objectData);

    }

    @Override
    protected View generateView()
    {
        View view = getLayoutInflater().inflate(R.layout.an_restrict_settings, null);

        // Bonus time posts "user_reward", so the displayed minutes update at once rather than at
        // the next tick.
        actionSubscription = GeneralActionBus.getInstance()
                .observe()
                .subscribe(
                        (tag) -> {
                            if (tag.equalsIgnoreCase("user_reward"))
                            {
                                displayMinutes();
                            }
                        }, Throwable::printStackTrace);

        timeTag = view.findViewById(R.id.time_tag);
        timeRemaining = view.findViewById(R.id.time_remaining);
        TextView adText = view.findViewById(R.id.ad_text);
        Button getTime = view.findViewById(R.id.get_time_btn);

        // Hidden unless a REWARDEDAD action exists. The loop has no break, so with several such
        // actions the last one's time is used.
        view.setVisibility(View.GONE);
        if (RestrictionsManager.getInstance().getAppRestriction() != null)
        {
            for (ApplicationRestrictionUserAction action : RestrictionsManager.getInstance().getAppRestriction().getUserActions())
            {
                if (action.getType() == ApplicationRestrictionUserAction.TypeEnum.REWARDEDAD)
                {
                    rewardTime = action.getRewardedTime().intValue();
                    view.setVisibility(View.VISIBLE);
                }
            }
        }

        timeTag.setText(StringsManager.getInstance().getString(R.string.an_restrict_time_tag));
        // "%@" in the localized string is the placeholder for the formatted reward time.
        adText.setText(StringsManager.getInstance().getString(R.string.an_restrict_ad_text).replace("%@", TimeUtil.formatRewardTime(rewardTime)));
        getTime.setText(StringsManager.getInstance().getString(R.string.an_restrict_get_time));
        getTime.setOnClickListener(v -> {
            // Taps do nothing while no rewarded ad is ready; the ad is triggered without a stream.
            if (AdsManager.getInstance().rewardedAdReady())
            {
                AdsManager.getInstance().triggerRestrictedAd(null, rewardTime);
            }

        });

        // Refreshes one minute after creation and every minute after that, matching the manager's
        // per-minute countdown.
        timer = Observable.interval(1,1,TimeUnit.MINUTES).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(time -> {
                    displayMinutes();
                }, error -> {error.printStackTrace();});

        displayMinutes();

        return view;
    }

    private void displayMinutes(){
        // Zero, including before restrictions have loaded, shows the "no time" text and hides the
        // tag.
        if (RestrictionsManager.getInstance().getAvailableTime() > 0)
        {
            timeRemaining.setText(TimeUtil.formatRewardTime(RestrictionsManager.getInstance().getAvailableTime()));
            timeTag.setVisibility(View.VISIBLE);
        } else
        {
            timeTag.setVisibility(View.GONE);
            timeRemaining.setText(StringsManager.getInstance().getString(R.string.an_restrict_no_time));
        }
    }

    @Override
    public void clean()
    {
        // Both subscriptions are released, so neither the bus nor the timer keeps updating this
        // view after cleanup.
        if (actionSubscription != null){
            actionSubscription.unsubscribe();
            actionSubscription = null;
        }
        if (timer != null){
            timer.unsubscribe();
            timer = null;
        }
        super.clean();
    }

    @Override
    public String getTYPENAME()
    {
        return TYPENAME;
    }
}
