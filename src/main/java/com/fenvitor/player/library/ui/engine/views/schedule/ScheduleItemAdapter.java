/*
 * Shows one day's schedule entries as cards in a RecyclerView, with each card showing the
 * program's time range, title, episode details and image. For a program that is on air, or that
 * has ended and has a stream id, the card also shows a play button. addAll replaces the whole list
 * and triggers a full redraw. Each holder keeps at most one player entry-event subscription,
 * because both bind and onViewRecycled call clean first, so a reused card never updates its icon
 * for a stream it no longer shows. Tapping the image opens the player if that stream is already
 * playing; otherwise it starts the stream and posts a scroll-up action.
 */
package com.fenvitor.player.library.ui.engine.views.schedule;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.programs.ExpandableItemUtil;
import com.fenvitor.player.library.ui.engine.views.programs.StreamListUtility;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.fenvitor.playerlibrary.model.Stream;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Subscription;

public class ScheduleItemAdapter extends RecyclerView.Adapter {
    private static final String TAG = ScheduleItemAdapter.class.getSimpleName();
    private List<ScheduleItem> itemList =  new ArrayList<>();


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view type passed in is the layout resource id itself, so it can be inflated directly
        // without any mapping.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(i,  viewGroup, false);
        return new ScheduleItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ScheduleItem item = itemList.get(i);
        ScheduleItemHolder holder = (ScheduleItemHolder) viewHolder;
        holder.bind(item);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same card layout, and returning its resource id lets
        // onCreateViewHolder inflate it straight from the view type.
        return R.layout.an_schedule_card;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        ((ScheduleItemHolder)holder).clean();
    }

    /**
     * The list is cleared and refilled from the caller's list, so this adapter holds its own list
     * object. Later changes to the caller's list stay off screen until addAll is called again.
     */
    public synchronized  void addAll(List<ScheduleItem> scheduleItemList){
        itemList.clear();
        itemList.addAll(scheduleItemList);
        notifyDataSetChanged();
    }

    class ScheduleItemHolder extends RecyclerView.ViewHolder {
        /**
         * Set only by subscribeToPlayerEntryEvents and set to null by clean. While a bound program
         * is available, it holds that card's live player subscription.
         */
        private Subscription playerSubscription;
        private ImageView imgLeft;
        private TextView itemTitle, itemInterval, itemDetails, itemDescription, itemOnAir;
        private ImageView expandItemIcon;
        private CardView itemCard;
        private View imageContainer, detailsContainer;
        private ImageView miniPlayBtn;
        private ColorStateList detailsTextColors;

        ScheduleItemHolder(@NonNull View itemView) {
            super(itemView);

            imgLeft = itemView.findViewById(R.id.image_left);
            itemTitle = itemView.findViewById(R.id.item_title);
            itemInterval = itemView.findViewById(R.id.item_interval);
            itemDetails = itemView.findViewById(R.id.item_details);
            itemDescription = itemView.findViewById(R.id.item_description);
            expandItemIcon = itemView.findViewById(R.id.an_expand_item_icon);
            itemCard = itemView.findViewById(R.id.item);
            detailsContainer = itemView.findViewById(R.id.item_details_container);
            miniPlayBtn = itemView.findViewById(R.id.mini_button_play);
            itemOnAir = itemView.findViewById(R.id.item_onAir);
            imageContainer = itemView.findViewById(R.id.image_container);
            // Records the layout's default detail text colors at creation, so bind can restore
            // them after a live program replaced them with the header text color.
            detailsTextColors = itemDetails.getTextColors();
        }

        public void clean(){
            if (playerSubscription!= null )  {
                playerSubscription.unsubscribe();
                playerSubscription =  null;
            }
        }

        public void bind(ScheduleItem item) {
            ProgramSchedule programSchedule = item.getProgramSchedule();
            // Holders are reused, so every property a live or available program may change is
            // reset below before the program's own state is applied.
            clean();
            itemCard.setCardBackgroundColor(item.getCardBackgroundColor());
            detailsContainer.setBackgroundColor(item.getCardBackgroundColor());
            itemOnAir.setVisibility(View.GONE);
            itemTitle.setText(programSchedule.getShowTitle());
            itemTitle.setTextColor(item.getTitleTextColor());
            itemDetails.setText(composeScheduleDetails(programSchedule));
            // Restores the recorded layout colors. Without this, a card that earlier showed a live
            // program would keep the header text color.
            itemDetails.setTextColor(detailsTextColors);
            itemInterval.setText(composeScheduleInterval(programSchedule));
            // Non-live cards draw the time range in the header background color. Live cards switch
            // it to the header text color further down.
            itemInterval.setTextColor(item.getHeaderBackgroundColor());
            miniPlayBtn.setVisibility(View.GONE);
            miniPlayBtn.setImageResource(R.drawable.p_u_play_stream_simple_alternate);

            GlideManager.getGlide(itemView.getContext(), composeImgUrl(item.getStationId(), programSchedule))
                    .placeholder(StreamListUtility.resourcePlaceHolder(programSchedule.getStream()))
                    .into(imgLeft);

            ExpandableItemUtil.getInstance().loadExpandLogic(item,
                    itemDescription,
                    expandItemIcon,
                    null,
                    detailsContainer);

            // 102 out of 255 sets the button background to 40% opacity.
            miniPlayBtn.getBackground().setAlpha(102);
            // A program counts as available when it is live now, or when it has already ended and
            // has a non-empty stream id. Future programs keep the button hidden and the image not
            // clickable.
            if (isScheduleAvailable(programSchedule)) {
                miniPlayBtn.setVisibility(View.VISIBLE);

                // The stream may be null. Both the click handler and the event subscription check
                // for this before using it.
                final Stream stream = findScheduleStream(item.getStationId(), programSchedule);

                // A live card takes the header background for its details area and shows the
                // on-air label on the card background color. Its title, time range and details use
                // the header text color.
                if (isLive(programSchedule)) {
                    detailsContainer.setBackgroundColor(item.getHeaderBackgroundColor());
                    itemOnAir.setVisibility(View.VISIBLE);
                    itemOnAir.setText(StringsManager.getInstance().getString(R.string.an_on_air));
                    itemOnAir.setBackgroundColor(item.getCardBackgroundColor());
                    itemInterval.setTextColor(item.getHeaderTextColor());
                    itemTitle.setTextColor(item.getHeaderTextColor());
                    itemDetails.setTextColor(item.getHeaderTextColor());

                    miniPlayBtn.setVisibility(View.VISIBLE);
                }
                // Any earlier subscription of this holder was ended by clean() at the top of bind.
                subscribeToPlayerEntryEvents(stream);

                // The click is looked up at tap time, so it checks whether the stream is playing
                // now, not when the card was bound.
                imageContainer.setOnClickListener(view -> {
                    if (stream != null) {
                        if (PlayerManager.getInstance().isStreamPlaying(stream.getId())) {
                            GeneralActionBus.getInstance().post(GeneralActionBus.SHOW_PLAYER);
                        } else {
                            PlayerManager.getInstance().triggerPlay(stream);
                            GeneralActionBus.getInstance().post(GeneralActionBus.PLAYER_SCROLL_UP);
                        }
                    }
                });
            } else {
                // Removes the listener left by an earlier available program on this reused holder,
                // so tapping an unavailable card does nothing.
                miniPlayBtn.setVisibility(View.GONE);
                imageContainer.setOnClickListener(null);
            }
        }

        /**
         * Uses the program's own image URL, and falls back to the station's encoded poster URL
         * when that is null or empty.
         */
        private String composeImgUrl(String stationId, ProgramSchedule programSchedule) {
            String url = programSchedule.getImageURL();

            if (TextUtils.isEmpty(url)) {
                url = Util.getEncodedUrl(StationManager.getInstance().getStation(stationId).getImages().getPoster());
            }
            return url;
        }

        /**
         * Joins the episode title and subtitle with a comma and a line break. For example, title
         * "A" and subtitle "B" give "A,\nB". Only a subtitle gives "B", and neither gives an empty
         * string.
         */
        private String composeScheduleDetails(ProgramSchedule programSchedule) {
            StringBuilder stringBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(programSchedule.getEpisodeTitle())) {
                stringBuilder.append(programSchedule.getEpisodeTitle());
            }
            if (!TextUtils.isEmpty(programSchedule.getEpisodeSubtitle())) {
                if (stringBuilder.length() != 0) {
                    stringBuilder.append(",");
                    stringBuilder.append("\n");
                }

                stringBuilder.append(programSchedule.getEpisodeSubtitle());
            }
            return stringBuilder.toString();
        }

        private String composeScheduleInterval(ProgramSchedule programSchedule) {
            // The pattern uses the 24-hour clock in the device's default time zone. A program from
            // 9:00 to 10:30 shows as "09:00-10:30".
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            return dateFormat.format(programSchedule.getStartTime()) + "-" + dateFormat.format(programSchedule.getEndTime());
        }

        /**
         * Both comparisons are strict, so at exactly the start time or the end time the program
         * does not count as live.
         */
        private boolean isLive(ProgramSchedule programSchedule) {
            Date startTime = programSchedule.getStartTime();
            Date endTime = programSchedule.getEndTime();
            Date currentTime = Calendar.getInstance().getTime();
            return currentTime.after(startTime) && currentTime.before(endTime);
        }

        /**
         * A program ending exactly now is neither live nor ended, so for that instant it is not
         * available.
         */
        private boolean isScheduleAvailable(ProgramSchedule programSchedule) {
            Date endTime = programSchedule.getEndTime();
            Date currentTime = Calendar.getInstance().getTime();
            return isLive(programSchedule) || (endTime.before(currentTime) &&
                    !TextUtils.isEmpty(programSchedule.getStreamId()));
        }

        /**
         * The callback compares each player event with this card's stream and switches the button
         * between the play and pause icons.
         */
        private void subscribeToPlayerEntryEvents(final Stream stream) {
            playerSubscription = PlayerManager.getInstance().subscribeToEntryEvents(entryEvent -> {
                // Events with no entry or no entry id are logged and dropped, since there is
                // nothing to match them against.
                if (entryEvent == null || entryEvent.getEntry() == null || entryEvent.getEntry().getId() == null) {
                    Log.e(TAG, "Receive incomplete entry event....");
                    return;
                }

                // Stream ids are compared ignoring case, and events for other streams are ignored.
                if (stream != null && entryEvent.getEntry().getId().equalsIgnoreCase(stream.getId())) {
                    // Only STARTED shows the pause icon, and every other state returns the button
                    // to the play icon.
                    if (entryEvent.getState() == EntryEvent.State.STARTED) {
                        miniPlayBtn.setImageResource(R.drawable.p_u_pause_stream_simple_alternate);
                    } else {
                        miniPlayBtn.setImageResource(R.drawable.p_u_play_stream_simple_alternate);
                    }
                }
            });
        }

        /**
         * For a live program this returns the station's live stream from ChannelsManager.
         * Otherwise it returns the program's own stream, after attaching the channel found by the
         * program's channel id. That attachment changes the stream object the program schedule
         * holds.
         */
        private Stream findScheduleStream(String stationId, ProgramSchedule programSchedule) {
            Stream stream;
            if (isLive(programSchedule)) {
                stream = ChannelsManager.getInstance().getLiveStream(stationId);
            } else {
                Channel channel = ChannelsManager.getInstance().getChannel(programSchedule.getChannelId());
                stream = programSchedule.getStream();
                if (stream != null) {
                    stream.setChannel(channel);
                }
            }
            return stream;
        }
    }
}
