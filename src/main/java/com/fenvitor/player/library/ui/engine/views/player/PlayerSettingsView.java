/*
 * Builds the player settings screen as a UIComponent with rows for stream quality, language,
 * autoplay and notifications. Quality and language open their own dialogs, and language restarts
 * the app. Autoplay is stored in the default shared preferences. The notifications row starts with
 * a loading spinner and turns into a link to the notifications settings view once
 * NotificationManager reports a status. That subscription lives until clean is called.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.NotificationByStation;
import com.github.ybq.android.spinkit.SpinKitView;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

import rx.Subscription;

public class PlayerSettingsView extends UIComponent {

    /**
     * Type name this component reports through getTYPENAME.
     */
    public static final String TYPENAME = "settings_player";

    /**
     * Package-private label that the quality dialog's callback refreshes.
     */
    TextView quality;
    private SwitchButton notificationsSwitch;
    private View notificationsView;
    private View notificationsArrow;
    private SpinKitView notificationsLoading;
    /**
     * Kept so clean can stop the status updates when the view goes away.
     */
    private Subscription subscriptionStatusNotification;
    /**
     * Default shared preferences of the activity, holding the "key_autoplay" flag.
     */
    private SharedPreferences preferences;

    public PlayerSettingsView(AppCompatActivity activity, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
        super(activity, parent, fm, params, privateParams);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected View generateView() {
        // Inflated without a parent; the UIComponent base decides where the view goes.
        View view = getLayoutInflater().inflate(R.layout.an_settings_player, null);

        // Setup stream quality
        ((TextView) view.findViewById(R.id.quality_header)).setText(StringsManager.getInstance().getString(R.string.an_stream_quality));
        quality = view.findViewById(R.id.quality);
        // Shows the quality currently set in ChannelsManager, as a localized name.
        quality.setText(getQualityName(ChannelsManager.getInstance().getQuality()));

        view.findViewById(R.id.quality_row).setOnClickListener(view1 -> {
            QualityDialog dialog = new QualityDialog();
            dialog.setListener(new QualityDialog.QualitySelectedListener() {
                @Override
                public void onQualitySelected() {
                    // The callback carries no value, so the label re-reads the quality from
                    // ChannelsManager.
                    quality.setText(getQualityName(ChannelsManager.getInstance().getQuality()));
                }
            });
            dialog.show(getFragmentManager(), "dialog");
        });

        // Each helper hides its row when the matching bools.xml flag is true.
        showLanguageRow(view);
        showAutoPlayRow(view);

        // Setup notifications
        this.notificationsView = view.findViewById(R.id.notifications_row);
        TextView notificationsHeader = view.findViewById(R.id.notifications_header);
        this.notificationsSwitch = view.findViewById(R.id.notifications_switch);
        this.notificationsArrow = view.findViewById(R.id.notification_browse_icon);
        this.notificationsLoading = view.findViewById(R.id.notification_loading);

        notificationsHeader.setText(StringsManager.getInstance().getString(R.string.an_notifications));

        // The spinner stays visible until the first status arrives; the subscription is stored for
        // clean.
        this.subscriptionStatusNotification = NotificationManager.getInstance()
                .subscribeToNotificationsStatus(notificationsByStation -> {
                    setNotificationsLogic(notificationsByStation);
                    notificationsLoading.setVisibility(View.GONE);
                });

        return view;
    }

    /**
     * The status list is not read: any update shows the arrow, hides the switch and makes the row
     * open the notifications view.
     */
    private void setNotificationsLogic(List<NotificationByStation> notificationByStationList) {
        this.notificationsArrow.setVisibility(View.VISIBLE);
        this.notificationsSwitch.setVisibility(View.GONE);
        // List clicked
        this.notificationsView.setOnClickListener(view1 -> openView(new UIObject("settings_notifications", PlayerSettingsView.this)));
    }

    /**
     * Stops the notification status updates before the base cleanup runs.
     */
    @Override
    public void clean() {
        // Nulled after unsubscribing so a second clean call does nothing.
        if (subscriptionStatusNotification != null) {
            subscriptionStatusNotification.unsubscribe();
            subscriptionStatusNotification = null;
        }
        super.clean();
    }

    /**
     * Flips the subscription for topicName based on the subject's current value and sets the
     * switch to the status reported back.
     */
    private void topicsSettingsItemClicked(String topicName) {
        if (TopicsManager.getInstance().getTopicSubject(topicName).getValue()) {
            TopicsManager.getInstance().unsubscribe(topicName, isSubscribed -> notificationsSwitch.setChecked(isSubscribed));
        } else {
            TopicsManager.getInstance().subscribe(topicName, isSubscribed -> notificationsSwitch.setChecked(isSubscribed));
        }
    }

    /**
     * Maps High, Med and Low to localized names; any other value yields null.
     */
    final String getQualityName(ChannelsManager.Quality quality) {
        switch (quality) {
            case High:
                return StringsManager.getInstance().getString(R.string.an_high);
            case Med:
                return StringsManager.getInstance().getString(R.string.an_medium);
            case Low:
                return StringsManager.getInstance().getString(R.string.an_low);
        }
        return null;
    }

    /**
     * Gets a value of hide_language_settings from bools.xml
     * If its false user can choose the language in settings
     * If it is true user can't see language settings
     */
    private void showLanguageRow(View view) {
        View languageView = view.findViewById((R.id.language_row));
        // Read from resources, so each build can hide the row without a code change.
        boolean shouldHide = getContext().getResources().getBoolean(R.bool.hide_language_settings);
        if (shouldHide) {
            languageView.setVisibility(View.GONE);
        } else {
            languageView.setVisibility(View.VISIBLE);

            ((TextView) view.findViewById(R.id.language_header)).setText(StringsManager.getInstance().getString(R.string.an_language));
            ((TextView) view.findViewById(R.id.language)).setText(LocalizationManager.getInstance().getLocalization().getName());

            // The dialog restarts the app, so this label is not refreshed after a change.
            view.findViewById(R.id.language_row).setOnClickListener(view1 -> {
                LanguageDialog dialog = new LanguageDialog();
                dialog.show(getFragmentManager(), "dialog");
            });
        }
    }

    /**
     * Gets a value of hide_auto_play_settings from bools.xml
     * If its false user can choose the autoplay in settings
     * If it is true user can't see autoplay settings
     */
    private void showAutoPlayRow(View view) {
        View autoplayView = view.findViewById(R.id.autoplay_row);
        // When true the row is hidden and no switch listener is attached.
        boolean shouldHide = getContext().getResources().getBoolean(R.bool.hide_auto_play_settings);
        if (shouldHide) {
            autoplayView.setVisibility(View.GONE);
        } else {
            autoplayView.setVisibility(View.VISIBLE);
            TextView header = view.findViewById(R.id.autoplay_header);
            SwitchButton autoplaySwitch = view.findViewById(R.id.autoplay_switch);

            header.setText(StringsManager.getInstance().getString(R.string.an_autoplay));

            // When no value is stored, this falls back to the application's autoplay default. Set
            // before the listener, so only the user's changes are stored and tracked.
            autoplaySwitch.setChecked(preferences.getBoolean("key_autoplay", ApplicationManager.getInstance().getApplication().getAutoplay()));

            // Setup the autoplay switch
            autoplaySwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                // apply writes in the background; the value reads back at once through the same
                // preferences.
                preferences.edit().putBoolean("key_autoplay", isChecked).apply();
                // Tracked on every toggle, after the value is stored.
                AnalyticsManager.getInstance().trackAutoPlaySetting(isChecked);
            });
        }
    }
}
