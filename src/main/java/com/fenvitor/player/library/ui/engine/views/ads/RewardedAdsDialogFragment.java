/*
 * Shows the gate in front of a restricted stream. It offers a play button that shows a loaded
 * rewarded ad or else plays the stream directly, an optional premium subscription button, and an
 * exit that plays the stream's ad-full variant when one exists. setStation, setStream and
 * setAdvertisingRewardedView must be called before showing, because onViewCreated reads those
 * fields and dismisses at once when station is null. While the premium button is visible, a
 * billing subscription fills in the price text, and onDestroyView releases it.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.auto.BitmapHelper;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.ads.AdvertisingView;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.Objects;

import rx.Subscription;

/**
 * Rewarded dialog
 */
public class RewardedAdsDialogFragment extends DialogFragment {
    private static final String TAG = "RewardedAdsDialogFragment";
    private AdvertisingView advertisingRewardedView;
    private Stream stream;
    private Station station;
    /**
     * Set only when premium is offered. onDestroyView unsubscribes it so that a late price result
     * does not touch a destroyed view.
     */
    private Subscription skuDetailsSubscription;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.rewarded_ad_warning_dialog, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // Widens the window to full screen width once the dialog has started. The height still
            // wraps the content.
            Objects.requireNonNull(window)
                    .setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recreated by the system (e.g. on rotation): what the setters gave is gone, so it closes.
        if (station == null) {
            dismiss();
            return;
        }
        // analytics reward view
        AnalyticsManager.getInstance().trackRewardPopupView(station.getId());
        // prepare title
        ((TextView) view.findViewById(R.id.title))
                .setText(StringsManager.getInstance().getString(R.string.an_watch_rewad));
        ((ImageView) view.findViewById(R.id.play)).setImageBitmap(
            BitmapHelper.optimizeMemoryBitmap(getResources(), R.drawable.play_reward));
        ((ImageView) (view.findViewById(R.id.play))).setOnClickListener(v -> {
            // The dialog is dismissed first in every branch. With no ad view, or an ad that has
            // not loaded, the stream plays directly. Only a loaded ad pauses the player and is
            // shown.
            dismiss();
            if (advertisingRewardedView != null) {
                if (!advertisingRewardedView.isLoaded()) {
                    playStream();
                } else {
                    // pause stream and start ad
                    PlayerManager.getInstance().pause();
                    advertisingRewardedView.show();
                }
            } else {
                // this is to ensure that we can play the stream restricted in case the ad is no longer loaded
                playStream();
            }
        });
        //if stream has adFull, play adFullStream.

        View.OnClickListener playAdFull = v -> {
            // With a null stream the dialog stays open and only an error is logged. A stream
            // without urlAdFull closes the dialog without playing anything.
            if (stream != null) {
                dismiss();
                if (stream.getUrlAdFull() != null) {
                    PlayerManager.getInstance().play(PlayerManager.getInstance().createAdFullStream(stream));
                }
            } else {
                Log.e(TAG, "Couldn't play! Stream is null!");
            }
        };

        //ALLOW PREMIUM
        boolean allowPremium =
                !PlayBillingManager.getInstance().isPremiumUser() && ApplicationManager.getInstance().getApplication().getPremiumPackageId() != null;


        if (allowPremium) {
            //Get google play details for subscription
            View subscribeView = view.findViewById(R.id.subscribe_include);

            setupActionButton(subscribeView,
                    R.string.an_subscribe_now,
                    R.color.subscribe_bg,
                    R.drawable.an_ic_premium_star);

            subscribeView.setOnClickListener(v -> {
                AnalyticsManager.getInstance().trackPurchaseAction(ApplicationManager.getLastStationId(),
                        Event.NameEnum.PURCHASE_PREMIUM);
                // The purchase is tracked before the billing flow starts, and the dialog closes
                // right after.
                PlayBillingManager.getInstance().initSubscriptionFlow();
                dismiss();
            });
            skuDetailsSubscription = PlayBillingManager.getInstance()
                    .getSubscriptionDetails()
                    .subscribe(skuDetails -> {
                        TextView tvUnlimitedLiveStreaming = (TextView) view.findViewById(R.id.get_unlimited_live_streaming);
                        String unlimitedLiveText = StringsManager.getInstance()
                                .getString(R.string.an_unlimited_live_streaming)
                                .replace("%@", skuDetails.getPrice());
                        tvUnlimitedLiveStreaming.setVisibility(View.VISIBLE);
                        tvUnlimitedLiveStreaming.setText(unlimitedLiveText);
                    }, Throwable::printStackTrace);
        }

        //Exit player
        //Check for urlAdFull
        View noThanksLayout = view.findViewById(R.id.no_thanks_layout);

        // exit button
        Button exitButton = noThanksLayout.findViewById(R.id.no_thanks_button);
        exitButton.setText(StringsManager.getInstance().getString(R.string.an_watch_rewad_exit));
        exitButton.setOnClickListener(playAdFull);

        // exit description text
        String exitDescription = StringsManager.getInstance().getString(R.string.an_watch_rewad_exit_desc);
        // The description appears only when the stream has an ad-full URL and the localized text
        // is non-empty. Otherwise the view keeps the visibility set by the layout.
        if(stream != null &&  stream.getUrlAdFull() != null && !StringUtil.isStringEmpty(exitDescription)) {
            TextView tvExitDescription = noThanksLayout.findViewById(R.id.no_thanks_description);
            tvExitDescription.setVisibility(View.VISIBLE);
            tvExitDescription.setText(StringsManager.getInstance().getString(R.string.an_watch_rewad_exit_desc));
        }

        TextView orText = view.findViewById(R.id.or_label);
        orText.setText(StringsManager.getInstance().getString(R.string.an_or));

        //Close dialog
        ImageView iv = (ImageView) view.findViewById(R.id.close);
        iv.setColorFilter(view.getResources().getColor(R.color.an_notifications_text_color));
        // The close icon shares the exit handler, so closing also plays the ad-full stream when
        // there is one, instead of only dismissing.
        iv.setOnClickListener(playAdFull);
    }

    public void setAdvertisingRewardedView(AdvertisingView advertisingRewardedView) {
        this.advertisingRewardedView = advertisingRewardedView;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(skuDetailsSubscription != null){
            skuDetailsSubscription.unsubscribe();
            skuDetailsSubscription = null;
        }
    }

    public void setStream(Stream stream) {
        this.stream = stream;
    }

    /**
     * Fallback for the play button when no ad can be shown; it plays the restricted stream itself.
     */
    private void playStream() {
        if (stream != null) {
            PlayerManager.getInstance().play(stream);
        } else {
            Log.e(TAG, "Couldn't play! Stream is null!");
        }
    }

    /**
     * Handle button - DRY design pattern
     *  @param includeView  the UX group which is to be displayed
     * @param message      the text that will display on Button
     * @param colorRes     the colour of button
     * @param iconRes      the icon which will be displayed with text
     */
    private void setupActionButton(View includeView,
                                   @StringRes int message,
                                   @ColorRes int colorRes,
                                   @DrawableRes int iconRes) {
        // Makes the included button group visible and fills in its background tint, icon and
        // title. In this class it is called only for the subscribe button.
        ImageView ivBlender = includeView.findViewById(R.id.blend);
        ivBlender.setImageBitmap(
                BitmapHelper.optimizeMemoryBitmap(getResources(), R.drawable.an_ic_ctl_blenders));
        includeView.setVisibility(View.VISIBLE);

        Drawable buttonDrawable = includeView.getBackground();
        if (buttonDrawable != null) {
            // SRC_ATOP tints the existing background shape with the color while keeping its
            // outline. A view without a background is left unchanged.
            buttonDrawable.setColorFilter(getContext().getResources().getColor(colorRes),
                    PorterDuff.Mode.SRC_ATOP);
        }

        ImageView ivStar = includeView.findViewById(R.id.icon);
        ivStar.setImageBitmap(BitmapHelper.optimizeMemoryBitmap(getResources(), iconRes));

        TextView tvTitle = includeView.findViewById(R.id.title);
        tvTitle.setText(StringsManager.getInstance()
                .getString(message));
    }
}
