/*
 * Binds a channel header row in a programs list: image, name, streams count, expandable
 * description and a follow toggle, all coloured from the shared ProgramChannelViewParams. bind
 * paints the fixed parts, then loadFollowLogic subscribes to the topics stream from TopicsManager.
 * Each emitted topic list drives updateFollowButton, which stores the followed flag that the click
 * listener reads to choose between following and unfollowing. The two button backgrounds are
 * loaded once per holder and recoloured on each bind. clean must be called when the row is
 * released so the topics subscription is dropped.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.ColorUtil;
import com.fenvitor.playerlibrary.model.Channel;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

class ChannelHeaderHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "ChannelHeaderHolder";
    private TextView channelName;
    private ImageView channelImage;
    private TextView streamsCount;
    private TextView channelDescription;
    private ImageView expandImg;
    private View channelFollow;
    private TextView channelFollowText;
    private Subscription topicSubscription;
    /**
     * Background shown while the channel is not followed; bind gives it an outline stroke in the
     * button colour.
     */
    private GradientDrawable followDrawable;
    /**
     * Background shown while the channel is followed; bind fills it with the button colour.
     */
    private GradientDrawable unfollowDrawable;
    /**
     * Last follow state reported by the topics stream; the click listener reads it to decide
     * whether a tap follows or unfollows.
     */
    private boolean channelFollowed = false;

    private ProgramChannelViewParams programChannelViewParams;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    ChannelHeaderHolder(ProgramChannelViewParams programChannelViewParams, View itemView) {
        super(itemView);
        this.programChannelViewParams = programChannelViewParams;

        channelName = itemView.findViewById(R.id.channel_name);
        channelDescription = itemView.findViewById(R.id.channel_description);
        streamsCount = itemView.findViewById(R.id.streams_count);
        channelFollow = itemView.findViewById(R.id.channel_follow);
        channelFollowText = itemView.findViewById(R.id.channel_follow_text);
        expandImg = itemView.findViewById(R.id.channel_expand);
        channelImage = itemView.findViewById(R.id.channelImage);

        // The cast holds only if these drawable resources inflate to GradientDrawable, which
        // setColor and setStroke in bind rely on.
        followDrawable = (GradientDrawable) channelFollow.getResources().getDrawable(R.drawable.an_program_channel_followed_btn);
        unfollowDrawable = (GradientDrawable) channelFollow.getResources().getDrawable(R.drawable.an_program_channel_follow_btn);

    }

    void bind(ProgramChannelHeader item) {
        final Channel channel = item.getChannel();

        // The image shows only when the params allow it and the channel has one; otherwise it is
        // set to GONE, so a recycled row does not keep an earlier slot.
        if (programChannelViewParams.isShowHeaderImage() && channel.getImage() != null) {
            channelImage.setVisibility(View.VISIBLE);
            GlideManager.getGlide(itemView.getContext(), channel.getImage()).into(channelImage);

        } else {
            channelImage.setVisibility(View.GONE);
        }

        channelName.setText(channel.getName());
        channelName.setTextColor(programChannelViewParams.getChannelHeaderTextColor());

        updateStreamsCountLabel(channel);
        streamsCount.setTextColor(programChannelViewParams.getChannelHeaderTextColor());

        channelDescription.setTextColor(programChannelViewParams.getChannelHeaderTextColor());

        ImageViewCompat.setImageTintList(expandImg, ColorStateList.valueOf(programChannelViewParams.getChannelHeaderTextColor()));

        itemView.setBackgroundColor(programChannelViewParams.getChannelHeaderColor());

        // Both backgrounds are coloured here, before the first topics emission makes
        // updateFollowButton pick one of them.
        unfollowDrawable.setColor(programChannelViewParams.getChannelButtonTextColor());
        followDrawable.setStroke(itemView.getContext().getResources().getDimensionPixelSize(R.dimen.an_default_button_stroke_size),
                programChannelViewParams.getChannelButtonTextColor());

        loadFollowLogic(channel);

        // The description and expand arrow are handed to ExpandableItemUtil, which runs the expand
        // behaviour for this item.
        ExpandableItemUtil.getInstance().loadExpandLogic(item, channelDescription, expandImg, null, null);

    }

    private void updateStreamsCountLabel(Channel channel) {
        streamsCount.setText(Util.getStreamsCountText(channel));
    }

    private void loadFollowLogic(final Channel channel) {

        // Shown again on each bind, so a recycled holder does not keep an earlier channel's hiding.
        channelFollow.setVisibility(programChannelViewParams.isHideFollowButton() ? View.GONE : View.VISIBLE);

        // init text
        channelFollowText.setText(StringsManager.getInstance().getString(R.string.an_follow));

        // The handle is kept so that clean can unsubscribe. Every emission re-evaluates the state,
        // so a follow change made anywhere reaches this row once TopicsManager emits again.
        topicSubscription = TopicsManager
                .getInstance()
                .getSubscribedTopics()
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> topics) {
                        // A null list is logged and ignored, so the button keeps its previous
                        // state.
                        if (topics == null) {
                            Log.e(TAG, "Received topics null");
                            return;
                        }

                        if (topics.contains(channel.getId())) {
                            updateFollowButton(true);
                        } else {
                            updateFollowButton(false);
                        }
                    }
                });

        // A tap only asks TopicsManager to change the subscription; the button itself changes only
        // through the topics subscription above.
        channelFollow.setOnClickListener(view -> {
            if (channelFollowed) {
                unFollowChannel(channel.getId());
            } else {
                followChannel(channel.getId());
            }
        });

        // Channels whose first stream is live never show the follow button.
        if (!channel.getStreams().isEmpty() && channel.getStreams().get(0).getLive()) {
            channelFollow.setVisibility(View.GONE);
        }
    }

    /**
     * The field is nulled after unsubscribing, so a second call does nothing.
     */
    void clean() {
        if (topicSubscription != null) {
            topicSubscription.unsubscribe();
            topicSubscription = null;
        }
    }

    private void unFollowChannel(String channelId) {
        // Analytics receives the full channel, looked up by id from ChannelsManager, before the
        // topic change is requested.
        AnalyticsManager
                .getInstance()
                .trackUnFollowChannel(ChannelsManager.getInstance().getChannel(channelId));

        TopicsManager.getInstance().unsubscribe(channelId, null);
    }

    private void followChannel(String channelId) {
        AnalyticsManager
                .getInstance()
                .trackFollowChannel(ChannelsManager.getInstance().getChannel(channelId));

        TopicsManager.getInstance().subscribe(channelId, null);
    }

    /**
     * Example with a dark button colour such as navy: follow=true gives a check icon and white
     * text on the filled background, while follow=false gives a plus icon and navy text on the
     * outlined background.
     */
    private void updateFollowButton(boolean follow) {

        channelFollowed = follow;
        Drawable drawable = channelFollow.getContext().getResources().getDrawable(follow ? R.drawable.an_ic_check : R.drawable.an_ic_add);
        int textColor = getTextColorRelatedToBg(programChannelViewParams.getChannelButtonTextColor());

        drawable.setColorFilter(new PorterDuffColorFilter(follow ? textColor : programChannelViewParams.getChannelButtonTextColor(), PorterDuff.Mode.SRC_IN));
        channelFollowText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        channelFollowText.setTextColor(!follow ? programChannelViewParams.getChannelButtonTextColor() : textColor);
        channelFollow.setBackgroundDrawable(follow ? unfollowDrawable : followDrawable);

        channelFollowText.setText(follow ? StringsManager.getInstance().getString(R.string.an_unfollow) : StringsManager.getInstance().getString(R.string.an_follow));
    }


    /**
     * Returns white for a colour ColorUtil.isColorDark reports as dark and black otherwise, so the
     * text contrasts with a fill of that colour.
     */
    private int getTextColorRelatedToBg(int channelButtonColor) {
        return ColorUtil.isColorDark(channelButtonColor) ? Color.WHITE : Color.BLACK;
    }
}
