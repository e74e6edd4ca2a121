/*
 * A UI component that shows one channel as a flat card row: icon, title, optional description, a
 * stream-info line and, for premium channels seen by non-premium users, a premium badge. Colours
 * come from resources; the corner radius and separator colour can be overridden through UI
 * attributes. The view is built lazily on the first getView call by generateView, which creates
 * the nested ViewHolder and binds the channel if one is already set. ViewHolder.setChannel writes
 * the channel back into the owning ChannelView and may store a GeneralActionBus subscription
 * there. ViewHolder.clean resets the row and releases that subscription, and ChannelView.clean
 * forwards to it.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Channel;

import rx.Subscription;

public class ChannelView extends UIComponent {
    public static final String TYPENAME = "channel_view";
    private Channel channel;
    private ViewHolder viewHolder;

    /**
     * Title colour from resources, also used for the stream-info labels, bullets, icon tint and
     * default separator.
     */
    private int textColor;
    private int backgroundColor;
    /**
     * When true, the bottom divider is hidden; it is read only in generateView.
     */
    private boolean last = false;
    /**
     * Set by ViewHolder.setChannel for premium channels and cleared in ViewHolder.clean.
     */
    private Subscription actionSubscription;
    private int accentColor;
    private int imageCornerRadius;
    private int separatorColor;

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    public ChannelView(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject attrs, UIObject style) {
        super(context, parent, fm, attrs, style);
        textColor = context.getResources().getColor(R.color.an_stream_name_color);
        backgroundColor = context.getResources().getColor(R.color.an_stream_bg_color);
        accentColor = context.getResources().getColor(R.color.an_accent_background);
        // Both attributes fall back when absent: the radius to a dimension resource, the separator
        // to the title colour.
        imageCornerRadius = getUIAttributeIntValue("image_corner_radius", context.getResources().getDimensionPixelSize(R.dimen.an_programs_image_round_radius));
        separatorColor = getColorUIAttribute("separator_color", textColor);
    }

    @Override
    protected View generateView() {
        View v = getLayoutInflater().inflate(R.layout.an_channel_view, null);

        viewHolder = new ViewHolder(v, this);
        viewHolder.title.setTextColor(textColor);
        viewHolder.cardView.setCardBackgroundColor(backgroundColor);

        viewHolder.divider.setBackgroundColor(separatorColor);
        viewHolder.divider.setVisibility(View.VISIBLE);

        // The card is flattened, with no elevation, no rounded corners and no margins, leaving the
        // divider as the only separation between rows.
        viewHolder.cardView.setCardElevation(0.0f);
        viewHolder.cardView.setRadius(0.0f);
        ((RelativeLayout.LayoutParams) viewHolder.cardView.getLayoutParams()).setMargins(0, 0, 0, 0);

        if (last) {
            viewHolder.divider.setVisibility(View.GONE);
        }

        // A channel set earlier is bound now; without one, the views stay as inflated.
        if (channel != null) {
            viewHolder.bind(channel);
        }

        return v;
    }

    @Override
    public View getView() {
        // The first call builds and caches the view through generateView; later calls return the
        // same itemView.
        if (viewHolder == null) {
            return generateView();
        }

        return viewHolder.itemView;
    }

    @Override
    public void clean() {
        super.clean();
        if (viewHolder != null) viewHolder.clean();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ChannelView channelView;

        private CardView cardView;

        private ImageView icon;
        private TextView title;
        private LinearLayout streamInfo;
        private View divider;

        private TextView description;

        private View premiumView;

        public ViewHolder(View itemView, ChannelView channelView) {
            super(itemView);
            this.channelView = channelView;
            cardView = itemView.findViewById(R.id.card_view);
            icon = itemView.findViewById(R.id.stream_icon);
            title = itemView.findViewById(R.id.stream_title);
            streamInfo = itemView.findViewById(R.id.stream_info);
            divider = itemView.findViewById(R.id.divider);
            description = itemView.findViewById(R.id.description);
            premiumView = itemView.findViewById(R.id.premium_view);
        }

        /**
         * Input that is not a Channel is ignored and leaves the row unchanged.
         */
        public void bind(Object o) {
            if (o instanceof Channel) {
                // Cleared first because setChannel appends labels to this row.
                streamInfo.removeAllViews();
                setChannel((Channel) o);

                // if streamInfo is empty
                if(streamInfo.getChildCount()==0) {
                    streamInfo.setVisibility(View.GONE);
                    // With no stream-info line, the title size is set to 18dip.
                    title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
                }
                // Produce dots **
                else if (streamInfo.getChildCount() > 1) {
                    // Trace: with [count, time], a bullet is inserted at index 1 and ++i skips it,
                    // giving count • time; a single label gets no bullet.
                    for (int i = 0; i < streamInfo.getChildCount() - 1; i++) {
                        if (streamInfo.getChildAt(i) instanceof TextView) {
                            TextView d = new TextView(channelView.getContext());
                            d.setText("\u2022");
                            d.setTextSize(26.0f);
                            d.setGravity(Gravity.CENTER_HORIZONTAL);
                            d.setTextAppearance(channelView.getContext(), R.style.an_stream_info);
                            d.setTextColor(channelView.textColor);

                            streamInfo.addView(d, ++i, new LinearLayout.LayoutParams(36, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    }
                }
            }
        }

        public void setChannel(Channel channel) {
            this.channelView.channel = channel;

            title.setText(channel.getName());

            if (!TextUtils.isEmpty(channel.getDescription())) {
                description.setVisibility(View.VISIBLE);
                description.setText(channel.getDescription());
            } else {
                description.setVisibility(View.GONE);
            }

            // The title width is estimated as the full display width minus the icon, four standard
            // margins and one double admin margin. A title that wraps at that width limits the
            // description to one line, and clean restores two.
            final int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            int adjustedWidth = screenWidth - channelView.getContext().getResources().getDimensionPixelSize(R.dimen.an_channel_icon)
                    - channelView.getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_standard) * 4
                    - channelView.getContext().getResources().getDimensionPixelSize(R.dimen.an_admin_margin_double);

            StaticLayout sl = new StaticLayout(title.getText().toString(), title.getPaint(), adjustedWidth, Layout.Alignment.ALIGN_NORMAL,
                    title.getLineSpacingMultiplier(), title.getLineSpacingExtra(), true);
            if(sl.getLineCount()>1) {
                description.setMaxLines(1);
            }

            ((carbon.widget.ImageView) icon).setCornerRadius(channelView.imageCornerRadius);
            icon.setVisibility(View.VISIBLE);
            StreamListUtility.setImageLogicWithDefaults(icon, channel, channelView.imageCornerRadius);

            boolean hasLiveStream=Util.channelHasLiveStream(channel);

            // add streams count
            TextView t = new TextView(channelView.getContext());
            t.setTextAppearance(channelView.getContext(), R.style.an_stream_info);
            t.setCompoundDrawablePadding(10);
            t.setTextColor(channelView.textColor);
            t.setText(Util.getStreamsCountText(channel, hasLiveStream));
            // The first stream decides between the headphones and video icon; a channel without
            // streams gets the headphones.
            t.setCompoundDrawablesWithIntrinsicBounds(channelView.getContext().getResources().getDrawable(channel.getStreams().isEmpty() || Util.isAudio(channel.getStreams().get(0)) ? R.drawable.an_ic_stream_headphones : R.drawable.an_ic_stream_video), null, null, null);
            Drawable[] tintableDrawables = t.getCompoundDrawables();
            // One tint, derived from textColor with opacity 80 through Util, goes on every
            // non-null compound drawable with SRC_ATOP.
            int drawableTint = Util.getColorWithOpacity(channelView.textColor, 80);
            for (Drawable d : tintableDrawables) if (d != null) d.setColorFilter(drawableTint, PorterDuff.Mode.SRC_ATOP);
            // Reapplies the tinted drawables to the label.
            t.setCompoundDrawables(tintableDrawables[0], tintableDrawables[1], tintableDrawables[2], tintableDrawables[3]);
            streamInfo.addView(t);

            // if a live stream exists (or no stream) don't display any creation time
            if(!hasLiveStream && !channel.getStreams().isEmpty()) {
                TextView creationTime = new TextView(channelView.getContext());
                creationTime.setTextAppearance(channelView.getContext(), R.style.an_stream_info_highlight);
                creationTime.setTextColor(channelView.accentColor);
                creationTime.setText(DateUtil.getTimeAgo(channel.getStreams().get(0).getCreationTime()));
                streamInfo.addView(creationTime);
            }

            // if there is a premium stream embedded and the user is not premium, display the corresponding view
            if(channel.getPremiumContent() && !PlayBillingManager.getInstance().isPremiumUser()) {
                premiumView.setVisibility(View.VISIBLE);
                // The badge is hidden when the bus reports PURCHASE_PREMIUM; other actions are
                // ignored and errors are only printed.
                channelView.actionSubscription = GeneralActionBus
                        .getInstance()
                        .observe()
                        .subscribe(action -> {
                            switch (action) {
                                case GeneralActionBus.PURCHASE_PREMIUM:
                                    premiumView.setVisibility(View.GONE);
                                    break;
                            }
                        }, Throwable::printStackTrace);
            }
        }

        /**
         * Resets everything setChannel may have changed so the row can be reused, including two
         * description lines and a hidden premium badge. It also drops the bus subscription and the
         * click listener.
         */
        public void clean() {
            streamInfo.removeAllViews();
            streamInfo.setVisibility(View.VISIBLE);
            description.setText(null);
            description.setMaxLines(2);
            title.setText(null);
            premiumView.setVisibility(View.GONE);
            if(channelView.actionSubscription != null) {
                channelView.actionSubscription.unsubscribe();
                channelView.actionSubscription=null;
            }

            itemView.setOnClickListener(null);
        }
    }
}
