/*
 * Builds a scrolling settings page with a bold heading and one row per station of the application,
 * each row holding the station name and a switch. Toggling a switch subscribes or unsubscribes the
 * TopicsManager topic named by that station's id. A subscription to the subscribed topics keeps
 * every switch in step with what TopicsManager reports, and clean ends it. The views are built
 * once in generateView; afterwards the switches are reached only through the map captured by that
 * subscription.
 */
package com.fenvitor.player.library.ui.engine.views.notifications;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Station;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;

/**
 * Notification settings: one switch per station of the application, on while the station id is
 * among the followed topics. Opened from the player settings.
 */
public class NotificationsSettingsView extends UIComponent {

    public static final String TYPENAME = "settings_notifications";

    /**
     * Keeps the switches in step with the followed topics; ended in clean.
     */
    private Subscription topicsSubscription;

    public NotificationsSettingsView(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
        super(context, parent, fm, params, privateParams);
    }

    @Override
    protected View generateView() {
        // 16dp around the page, and half of that above and below each row.
        int padding = Util.convertDpToPixel(16);
        LinearLayout rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setText(StringsManager.getInstance().getString(R.string.an_notifications));
        rows.addView(title);

        // Maps each station id to its switch so topic updates can find it. A repeated id keeps
        // only the last switch, and the earlier switch is never updated.
        Map<String, SwitchButton> switches = new HashMap<>();
        for (Station station : ApplicationManager.getInstance().getApplication().getStations()) {
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, padding / 2, 0, padding / 2);
            TextView name = new TextView(getContext());
            name.setText(station.getName());
            // Width 0 with weight 1 lets the name fill the space the switch leaves.
            row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            SwitchButton switchButton = new SwitchButton(getContext());
            // Runs on user changes only, because updates from the topics use setCheckedNoEvent.
            switchButton.setOnCheckedChangeListener((button, checked) -> {
                if (checked) {
                    TopicsManager.getInstance().subscribe(station.getId(), null);
                } else {
                    TopicsManager.getInstance().unsubscribe(station.getId(), null);
                }
            });
            row.addView(switchButton);
            rows.addView(row);
            switches.put(station.getId(), switchButton);
        }

        // Each emission sets every switch: on when its station id is among the topics, off
        // otherwise or when topics is null.
        topicsSubscription = TopicsManager.getInstance().getSubscribedTopics().subscribe(topics -> {
            for (Map.Entry<String, SwitchButton> entry : switches.entrySet()) {
                // Set without an event, so syncing does not call subscribe or unsubscribe again.
                entry.getValue().setCheckedNoEvent(topics != null && topics.contains(entry.getKey()));
            }
        });

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(rows);
        return scrollView;
    }

    @Override
    public void clean() {
        super.clean();
        // Nulled so a second clean does nothing.
        if (topicsSubscription != null) {
            topicsSubscription.unsubscribe();
            topicsSubscription = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
