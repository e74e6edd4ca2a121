package com.fenvitor.player.library.restrict;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.playerlibrary.model.ApplicationRestriction;
import com.fenvitor.playerlibrary.model.ApplicationRestrictionUserAction;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the user that the listening time is running out (WARN) or is used up (RESTRICT) and offers
 * the restriction's ways to go on: a subscription, bought time or a rewarded ad. Bought time and
 * the rewarded ad play the restricted stream once the time is granted; closing grants nothing.
 */
public class RestrictionDialog extends DialogFragment {

    /**
     * Both stay null when the framework re-creates the fragment with the no-argument constructor.
     * The dialog then has no options and shows the no-time title.
     */
    private ApplicationRestriction restriction;
    private Stream stream;

    /**
     * Needed by the framework to re-create the fragment.
     */
    public RestrictionDialog() {
    }

    /**
     * @param restriction the restriction that was reached
     * @param stream      the stream to play once time is granted, or null (WARN) when the player
     *                    keeps playing
     */
    public RestrictionDialog(ApplicationRestriction restriction, Stream stream) {
        this.restriction = restriction;
        this.stream = stream;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // These two lists run in parallel. The index the dialog passes to the click listener picks
        // the runnable at the same position, so each option must add both entries or neither.
        final List<String> labels = new ArrayList<>();
        final List<Runnable> options = new ArrayList<>();

        if (restriction != null && restriction.getUserActions() != null) {
            for (ApplicationRestrictionUserAction action : restriction.getUserActions()) {
                switch (action.getType()) {
                    case SUBSCRIPTION:
                        // Users who are already premium are not offered the subscription.
                        if (!PlayBillingManager.getInstance().isPremiumUser()) {
                            labels.add(StringsManager.getInstance().getString(R.string.an_subscribe_now));
                            options.add(() -> PlayBillingManager.getInstance().initSubscriptionFlow());
                        }
                        break;
                    case BUYTIME:
                        labels.add(StringsManager.getInstance().getString(R.string.an_restrict_get_time)
                            + " (" + PlayBillingManager.getInstance().getBuyTimePrice() + ")");
                        options.add(() -> PlayBillingManager.getInstance().initBuyTimeFlow(stream));
                        break;
                    case REWARDEDAD:
                        // Offered only while a rewarded ad is ready to show.
                        if (AdsManager.getInstance().rewardedAdReady()) {
                            // Read once here, so the label and the ad grant use the same amount.
                            final int rewardTime = action.getRewardedTime().intValue();
                            labels.add(StringsManager.getInstance().getString(R.string.an_restrict_ad_text)
                                .replace("%@", TimeUtil.formatRewardTime(rewardTime)));
                            options.add(() -> AdsManager.getInstance().triggerRestrictedAd(stream, rewardTime));
                        }
                        break;
                }
            }
        }

        return new AlertDialog.Builder(getActivity())
            .setTitle(getTitle())
            .setItems(labels.toArray(new String[0]), (dialog, which) -> options.get(which).run())
            .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), null)
            .create();
    }

    /**
     * "No time left" once restricted; the time still available on a warning.
     */
    private String getTitle() {
        // A null restriction gets the no-time title.
        if (restriction != null && restriction.getAction() == ApplicationRestriction.ActionEnum.WARN) {
            return StringsManager.getInstance().getString(R.string.an_restrict_time_tag) + ": "
                + TimeUtil.formatRewardTime(RestrictionsManager.getInstance().getAvailableTime());
        }
        return StringsManager.getInstance().getString(R.string.an_restrict_no_time);
    }
}
