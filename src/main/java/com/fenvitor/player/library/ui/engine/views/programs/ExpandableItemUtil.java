package com.fenvitor.player.library.ui.engine.views.programs;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.views.schedule.ScheduleItem;
import com.fenvitor.playerlibrary.model.Channel;

/**
 * Fills a row's description and lets the user expand it: collapsed it shows two lines, expanded
 * it shows everything. A tap on the icon, the description or the details container toggles; the
 * state is kept on the item, so it survives the row being rebound.
 */
public class ExpandableItemUtil {
    /**
     * At most this many lines while collapsed, ending in an ellipsis.
     */
    private static final int COLLAPSED_LINES = 2;

    private static final ExpandableItemUtil instance = new ExpandableItemUtil();

    public static ExpandableItemUtil getInstance() {
        return instance;
    }

    /**
     * @param unused           not used (callers pass null)
     * @param detailsContainer the row's details, which toggle too when tapped; may be null
     */
    public void loadExpandLogic(ExpandableItem item, TextView description, ImageView expandIcon,
                                View unused, View detailsContainer) {
        String text = getDescription(item);
        description.setText(text);
        description.setEllipsize(TextUtils.TruncateAt.END);
        description.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // Without a description there is nothing to expand.
        expandIcon.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);

        // Applied on every bind, because a recycled row's views may still carry another item's
        // line limit and rotation.
        applyState(item, description, expandIcon);

        // Each bind sets new listeners for this item, replacing those left by the row's previous
        // item.
        View.OnClickListener toggle = v -> {
            item.setExpanded(!item.isExpanded());
            applyState(item, description, expandIcon);
        };
        expandIcon.setOnClickListener(toggle);
        description.setOnClickListener(toggle);
        if (detailsContainer != null) {
            detailsContainer.setOnClickListener(toggle);
        }
    }

    private void applyState(ExpandableItem item, TextView description, ImageView expandIcon) {
        boolean expanded = item.isExpanded();
        description.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        // Rotated 180 degrees, the icon points the other way while expanded.
        expandIcon.setRotation(expanded ? 180 : 0);
    }

    /**
     * A channel row shows its channel's description; a schedule row the description of the
     * show's channel, when that channel is loaded.
     */
    private String getDescription(ExpandableItem item) {
        Channel channel = null;
        if (item instanceof ChannelItem) {
            channel = ((ChannelItem) item).getChannel();
        } else if (item instanceof ProgramChannelHeader) {
            channel = ((ProgramChannelHeader) item).getChannel();
        } else if (item instanceof ScheduleItem) {
            channel = ChannelsManager.getInstance().getChannel(((ScheduleItem) item).getProgramSchedule().getChannelId());
        }
        // Channel descriptions may be HTML ("<p>..</p>"); the row shows the text.
        return channel == null || channel.getDescription() == null ? "" : Html.fromHtml(channel.getDescription()).toString().trim();
    }
}
