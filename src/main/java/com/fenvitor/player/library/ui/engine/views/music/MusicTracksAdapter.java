/*
 * Feeds the music preview's grid with track cards and opens a track's detail view when its card is
 * tapped. The preview sets the whole list with setMusicTracks and later pushes tracks in one at a
 * time with insertMusicTrack. Each track without an image gets one of the placeholder gradients,
 * given out in turn and remembered by track id, so the same track keeps the same colours across
 * rebinds and in its detail view.
 */
package com.fenvitor.player.library.ui.engine.views.music;

import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.playerlibrary.model.MusicTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MusicTracksAdapter extends RecyclerView.Adapter<MusicTracksAdapter.ViewHolder> {

    private LayoutInflater layoutInflater;
    /**
     * Replaced by setMusicTracks with the caller's list; insertMusicTrack then edits that list in
     * place.
     */
    private List<MusicTrack> musicTracks = new LinkedList<>();
    private List<GradientDrawable> placeholders = new ArrayList<>();
    private Integer cardTextColor;
    private UIComponent parent;
    /**
     * Counts placeholder assignments so successive new tracks cycle through the gradients.
     */
    private int placeholdersCounter;
    /**
     * Track id to placeholder index, so a rebound track keeps its first gradient.
     */
    private Map<String, Integer> placeholdersMap;
    private GradientDrawable gradientBg;

    MusicTracksAdapter(UIComponent parent,
                       LayoutInflater layoutInflater,
                       ArrayList<ArrayList<String>> cardPlaceholderColors,
                       Integer cardTextColor,
                       GradientDrawable gradientBg) {
        this.layoutInflater = layoutInflater;

        // One gradient drawable per colour pair, in the given order.
        for (ArrayList<String> gradientColors : cardPlaceholderColors) {
            placeholders.add(MusicTracksManager.getInstance().getGradientDrawable(gradientColors));
        }
        this.cardTextColor = cardTextColor;
        this.placeholdersMap = new HashMap<>();
        this.gradientBg = gradientBg;
        this.parent = parent;
    }

    /**
     * Replaces the whole list and redraws every card.
     */
    void setMusicTracks(List<MusicTrack> musicTracks) {
        this.musicTracks = musicTracks;
        notifyDataSetChanged();
    }

    /**
     * Adds the track at the top and drops the last one, so the list keeps the same length; with an
     * empty list the track just added is the one removed.
     */
    void insertMusicTrack(MusicTrack musicTrack) {
        this.musicTracks.add(0, musicTrack);
        notifyItemInserted(0);

        int index = this.musicTracks.size() - 1;
        this.musicTracks.remove(index);
        // Insert and remove are reported separately so the grid can animate both changes.
        notifyItemRemoved(index);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = layoutInflater.inflate(R.layout.an_music_track_row, parent, false);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(musicTracks.get(position));
    }

    @Override
    public int getItemCount() {
        return musicTracks.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView info;
        ImageView icon;
        View infoLayout;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            infoLayout = itemView.findViewById(R.id.info_layout);
            title = itemView.findViewById(R.id.title);
            info = itemView.findViewById(R.id.info);
            icon = itemView.findViewById(R.id.icon);
        }

        /**
         * Every field is set again on each bind because recycled holders still show the previous
         * track.
         */
        public void bind(MusicTrack musicTrack) {
            // When both the track name and the video name are empty, the title stays empty.
            title.setText(null);
            if (TextUtils.isEmpty(musicTrack.getName())) {
                if (musicTrack.getYoutubeVideo() != null && !TextUtils.isEmpty(musicTrack.getYoutubeVideo().getName())) {
                    title.setText(musicTrack.getYoutubeVideo().getName());
                }
            } else {
                title.setText(musicTrack.getName());
            }

            title.setTextColor(cardTextColor);
            // The info line is the artist, then " • duration" and " • description" when present.
            info.setText(musicTrack.getArtist());

            info.setTextColor(cardTextColor);
            // Tracks with their own image keep this empty drawable, and that is what the detail
            // view gets.
            GradientDrawable placeHolder = new GradientDrawable();

            if (musicTrack.getDuration() != null) {
                info.append(" • ");
                info.append(TimeUtil.formatTime(musicTrack.getDuration().intValue()));
            }

            if (!TextUtils.isEmpty(musicTrack.getDescription())) {
                info.append(" • ");
                info.append(Html.fromHtml(musicTrack.getDescription()));
            }

            if (musicTrack.getImage() != null) {
                GlideManager.getGlide(icon.getContext(), musicTrack.getImage()).into(icon);
                icon.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                // Requires at least one placeholder. With four gradients, new tracks A, B, C, D
                // and E get indexes 0, 1, 2, 3, 0, and A binds to 0 again later.
                Integer phPosition = placeholdersMap.get(musicTrack.getId());
                if (phPosition == null) {
                    phPosition = placeholdersCounter % placeholders.size();
                    placeholdersCounter++;
                    placeholdersMap.put(musicTrack.getId(), phPosition);
                }

                placeHolder = placeholders.get(phPosition);
                icon.setBackground(placeHolder);
                icon.setImageResource(R.drawable.song);
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            infoLayout.setBackground(gradientBg);

            // The lambda needs an effectively final copy of the chosen placeholder.
            final GradientDrawable finalPlaceHolder = placeHolder;
            itemView.setOnClickListener(v -> {
                // Opens the detail view for this track, passing the card's placeholder so the
                // colours match.
                parent.openView(MusicTrackView.createUIObject(parent, musicTrack, finalPlaceHolder));
            });
        }
    }
}
