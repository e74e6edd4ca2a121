/*
 * Binds a channel card in the programs list after the shared ItemHolder binding: name, colours,
 * image, a stream-info row and an expandable description. The stream-info row is rebuilt on every
 * bind from the channel's first stream. It holds a date label, then a streams-count label with a
 * video or audio icon, with bullet separators inserted between them. A tap logs a screen view and
 * posts a ChannelEvent on ProgramsListBus with the configured target.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

class ChannelItemHolder extends ItemHolder {
    private ProgramChannelViewParams programChannelViewParams;

    private TextView itemName;
    private TextView itemDescription;
    private ImageView imgLeft;
    private LinearLayout streamInfo;
    private ImageView expandItemIcon;
    private ImageView channelIcon;

    ChannelItemHolder(ProgramChannelViewParams programChannelViewParams, View itemView, Handler handler, FragmentManager fragmentManager) {
        super(programChannelViewParams, itemView);
        this.programChannelViewParams = programChannelViewParams;

        itemName = itemView.findViewById(R.id.item_name);
        itemDescription = itemView.findViewById(R.id.item_description);
        imgLeft = itemView.findViewById(R.id.image_left);
        streamInfo = itemView.findViewById(R.id.stream_info);
        expandItemIcon = itemView.findViewById(R.id.an_expand_item_icon);
        channelIcon = itemView.findViewById(R.id.channel_icon);
    }

    void bind(ChannelItem item) {
        super.bind(item);
        final Channel channel = item.getChannel();
        itemName.setText(channel.getName());
        itemView.setBackgroundColor(programChannelViewParams.getChannelCardBackground());
        itemName.setTextColor(programChannelViewParams.getChannelCardTextColor());
        itemDescription.setTextColor(programChannelViewParams.getChannelCardTextColor());
        channelIcon.setBackgroundColor(programChannelViewParams.getChannelCardBackground());
        // SRC_ATOP tints the icon's drawn pixels with the CTA colour while keeping their shape.
        channelIcon.setColorFilter(programChannelViewParams.getCtaBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

        ImageViewCompat.setImageTintList(expandItemIcon, ColorStateList.valueOf(programChannelViewParams.getChannelCardTextColor()));

        StreamListUtility.setImageLogicWithDefaults(imgLeft, channel);

        // Cleared first because the holder is recycled; without this, labels from a previous
        // channel would pile up.
        streamInfo.removeAllViews();

        // The first stream alone decides the date label and the media icon, so the channel must
        // hold at least one stream.
        Stream s = channel.getStreams().get(0);
        TextView creationTime;
        // Today and yesterday get an upper-cased relative word and pass true to
        // createStreamInfoView; older dates get the localized date and pass false.
        if (DateUtil.isToday(s.getCreationTime())) {
            creationTime = createStreamInfoView(true, StringsManager.getInstance().getString(R.string.an_today).toUpperCase());
        } else if (DateUtil.isYesterday(s.getCreationTime())) {
            creationTime = createStreamInfoView(true, StringsManager.getInstance().getString(R.string.an_yesterday).toUpperCase());
        } else {
            creationTime = createStreamInfoView(false, DateUtil.getLocalizedDate(s.getCreationTime()));
        }

        streamInfo.addView(creationTime);

        // Check if the subchannels are audio or video and add the suitable icon
        Drawable d;
        if (ProgramsUtils.isVideoStream(s)) {
            d = itemView.getResources().getDrawable(R.drawable.an_video_icon);
        } else {
            d = itemView.getResources().getDrawable(R.drawable.an_audio_icon);
        }
        d.setColorFilter(new PorterDuffColorFilter(programChannelViewParams.getChannelCardTextColor(), PorterDuff.Mode.SRC_ATOP));

        // Util receives whether any stream is live, so the count text can depend on that.
        TextView t = createStreamInfoView(false, Util.getStreamsCountText(channel, Util.channelHasLiveStream(channel)));
        t.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        t.setCompoundDrawablePadding(itemView.getResources().getDimensionPixelSize(R.dimen.an_padding_half));

        streamInfo.addView(t);

        /*
        Produce dots **
         */
        if (streamInfo.getChildCount() > 1) {
            for (int i = 0; i < streamInfo.getChildCount() - 1; i++) {
                if (streamInfo.getChildAt(i) instanceof TextView) {
                    TextView d1 = createStreamInfoView(false, "\u2022");
                    d1.setGravity(Gravity.CENTER_HORIZONTAL);

                    streamInfo.addView(d1, ++i, new LinearLayout.LayoutParams(36, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }

        ExpandableItemUtil.getInstance().loadExpandLogic(item, itemDescription, expandItemIcon, null, null);

        // The listener is replaced on each bind, so a recycled card posts its current channel.
        itemView.setOnClickListener(v -> {
            AnalyticsManager.getInstance().trackProgramsListChannelScreenView(channel);
            ProgramsListBus.getInstance().post(new ProgramsListBus.ChannelEvent(programChannelViewParams.getChannelTarget(), channel));
        });
    }

    /**
     * Gives ItemHolder the channel icon as this card's bottom-left icon.
     */
    @Override
    View getBottomLeftIcon() {
        return channelIcon;
    }
}
