/*
 * Shows a music stream's current track in a header and its recent tracks in a two-column grid, and
 * keeps both in step with track and player updates. onViewCreated reads the layout attributes,
 * builds the header and the grid adapter, then subscribes to the stream's topic, the track list,
 * live-track changes and player events. The track list fills the header and the history; a
 * live-track change moves the old header track into the grid and animates the triangle; player
 * events set the play button state. currentHeaderMusicTrack is the state these callbacks share,
 * and clean releases every subscription.
 */
package com.fenvitor.player.library.ui.engine.views.music;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.photos.ItemOffsetDecoration;
import com.fenvitor.player.library.ui.engine.views.programs.PlayButtonStream;
import com.fenvitor.player.library.utils.ColorUtil;
import com.fenvitor.playerlibrary.model.MusicTrack;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import rx.Subscription;
import rx.functions.Action1;

public class MusicPreview extends UIComponent {
    /**
     * Used as the history size when the "count" attribute is absent.
     */
    private static final int DEFAULT_HISTORY_COUNT = 8;

    public static final String TYPENAME = "music_preview";

    private GradientDrawable gradientBg;
    private String streamId;

    /**
     * The three subscriptions are kept so clean can release them.
     */
    private Subscription updateLiveSubscription;
    private Subscription musicTracksSubscription;
    private Subscription playerSubscription;

    /**
     * Track now shown in the header; the live-track callback compares its id with each update to
     * tell a new track from a repeat.
     */
    private MusicTrack currentHeaderMusicTrack;

    private MusicTracksAdapter adapter;
    /**
     * The history grid has two columns.
     */
    private static final int SPAN_COUNT = 2;

    private PlayButtonStream play;

    public MusicPreview(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
        super(context, parent, fm, params, privateParams);
    }

    @Override
    protected View generateView() {
        return getLayoutInflater()
                .inflate(R.layout.an_music_preview, null);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // Four pairs of gradient colours, one pair per placeholder, used when the
        // "gradient_placeholder_colors" attribute is absent.
        ArrayList<ArrayList<String>> defaultPlaceholderColors = new ArrayList<>(Arrays.asList(
                new ArrayList<>(Arrays.asList("#00D3FF", "#DB00FF")),
                new ArrayList<>(Arrays.asList("#FFEB00", "#14D57E")),
                new ArrayList<>(Arrays.asList("#FF3B82", "#FF1A02")),
                new ArrayList<>(Arrays.asList("#11F7FF", "#38ABFE"))
        ));

        ArrayList<String> gradientColors = getUIAttributeStringListValue("gradient_colors", new ArrayList<>(Arrays.asList("#11F7FF", "#38ABFE")));
        ArrayList<ArrayList<String>> cardPlaceholderColors =
                getUIAttributeStringMatrixValue("gradient_placeholder_colors", defaultPlaceholderColors);

        // The same drawable is used for this header and for the info area of every card.
        gradientBg = MusicTracksManager.getInstance().getGradientDrawable(gradientColors);

        streamId = getUIAttributeStringValue("stream_id", null);

        setupHeader(gradientColors);

        RecyclerView tracksList = view.findViewById(R.id.tracks_list);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
        tracksList.setLayoutManager(gridLayoutManager);
        // A default of 0 is the transparent colour, so the grid shows what is behind it.
        int backgroundColor = getColorUIAttribute("content_background", 0);
        // Unless set, the card text is white or black, chosen against the first gradient colour.
        Integer cardTextColor = getColorUIAttribute("card_text_color", getDefaultTextColor(Color.parseColor(gradientColors.get(0))));
        adapter = new MusicTracksAdapter(this, getLayoutInflater(), cardPlaceholderColors, cardTextColor, gradientBg);
        tracksList.setAdapter(adapter);

        tracksList.setBackgroundColor(backgroundColor);

        tracksList.addItemDecoration(new ItemOffsetDecoration(getContext(), R.dimen.an_padding_standard));

        if (streamId != null) {
            // The topic subscription is made only when a stream id is set; clean undoes it.
            TopicsManager.getInstance().subscribe(streamId, (auth) -> Log.d(TAG, "Subscribed to: " + streamId));
        }

        updateLiveSubscription = MusicTracksManager.getInstance().subscribeToLiveMusicTrack(streamId, (musicTrack) -> {
            Log.d(TAG, "Live music track updated");
            // The first live track just fills the header; a different track afterwards moves the
            // old header track to the top of the grid, and an update with the same id is ignored.
            if (currentHeaderMusicTrack == null) {
                customizeHeader(musicTrack);
            } else if (!currentHeaderMusicTrack.getId().equals(musicTrack.getId())) {
                adapter.insertMusicTrack(currentHeaderMusicTrack);
                customizeHeader(musicTrack);
                animateHeaderTriangle();
            }
        });

        musicTracksSubscription = MusicTracksManager.getInstance().subscribeToMusicTracks(streamId, (tracks) -> {
            Log.d(TAG, "Got " + tracks.size() + " music tracks");
            if (tracks.size() > 0) {
                // The first track of the list becomes the header and is removed, so the rest is
                // the history.
                MusicTrack headerMusicTrack = tracks.remove(0);
                customizeHeader(headerMusicTrack);

                int maxHistoryCount = getUIAttributeIntValue("count", DEFAULT_HISTORY_COUNT);
                // Keeps at most "count" history tracks; for example, with 12 left and a count of 8
                // the grid shows the first 8.
                int count = tracks.size() < maxHistoryCount ? tracks.size() : maxHistoryCount;
                adapter.setMusicTracks(tracks.subList(0, count));
            }
        });
    }

    /**
     * Wires the header tap to play or pause the component's stream, colours the "live now" label
     * and play button, and starts following player events.
     */
    private void setupHeader(ArrayList<String> gradientColors) {
        View header = view.findViewById(R.id.header);
        header.setOnClickListener(v -> {
            // Looked up on each tap: the channels may still be loading when the header is set up.
            Stream playingStream = ChannelsManager.getInstance().getStream(streamId);
            if (playingStream == null) {
                return;
            }
            EntryEvent lastEvent = PlayerManager.getInstance().getLastEvent();

            // Pauses only when the player's last event is STARTED for this same stream id; in
            // every other case the tap starts it.
            if (lastEvent != null &&
                    lastEvent.getEntry() != null &&
                    Objects.equals(lastEvent.getEntry().getId(), playingStream.getId()) &&
                    lastEvent.getState() == EntryEvent.State.STARTED) {
                PlayerManager.getInstance().triggerPause(playingStream);
            } else {
                PlayerManager.getInstance().triggerPlay(playingStream);
            }
        });
        TextView liveNow = view.findViewById(R.id.live_now);
        liveNow.setBackgroundColor(getContext().getResources().getColor(R.color.an_accent_background));
        liveNow.setTextColor(Color.WHITE);

        play = view.findViewById(R.id.play);

        play.setBgColor(getContext().getResources().getColor(R.color.an_accent_background));
        play.setColor(Color.WHITE);
        // after play is set: the player may report its last event at once
        subscribeToPlayer(streamId);
    }

    /**
     * Moves the triangle down by up to half of header plus triangle height, then jumps above the
     * top and slides in to its end position. Example: header 200, triangle 40 gives values 0 to
     * 240; the first half moves it down from its start by up to 120, at 120 it jumps to -40, and
     * it ends at (200 - 40) / 2 = 80.
     */
    private void animateHeaderTriangle() {
        View headerView = view.findViewById(R.id.header);
        View triangle = view.findViewById(R.id.triangle);

        float headerHeight = headerView.getHeight();
        float triangleHeight = triangle.getHeight();

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, headerHeight + triangleHeight);
        valueAnimator.setDuration(1500);
        // Anticipate-overshoot makes the values go briefly below 0 at the start and past the end
        // before settling.
        valueAnimator.setInterpolator(new AnticipateOvershootInterpolator(1.f));

        // The start position is read once, so the first half of the move is relative to where the
        // triangle was when the animation began.
        float yValue = triangle.getY();
        valueAnimator.addUpdateListener(animation -> {
            float animatedValue = (float) animation.getAnimatedValue();
            if (animatedValue < (headerHeight + triangleHeight) / 2) {
                animatedValue = yValue + animatedValue;
            } else {
                // The second half uses a fixed offset rather than the start position, so the end
                // position depends only on the two heights.
                animatedValue = (-3 * triangleHeight - headerHeight) / 2 + animatedValue;
            }
            triangle.setY(animatedValue);
            triangle.requestLayout();
        });

        valueAnimator.start();
    }

    private void customizeHeader(MusicTrack musicTrack) {
        ImageView poster = view.findViewById(R.id.poster);

        // The stream is the component's stream. The poster falls back from the track image to
        // the stream image, then the channel image, then the station poster, and is left unchanged
        // if none exists.
        Stream stream = ChannelsManager.getInstance().getStream(streamId);
        if (musicTrack.getImage() != null) {
            GlideManager.getGlide(view.getContext(), musicTrack.getImage()).into(poster);
        } else if (stream != null && stream.getImage() != null) {
            GlideManager.getGlide(getContext(), Util.getEncodedUrl(stream.getImage())).into(poster);
        } else if (stream != null && stream.getChannel().getImage() != null) {
            GlideManager.getGlide(getContext(), Util.getEncodedUrl(stream.getChannel().getImage())).into(poster);
        } else if (getStation().getImages() != null && getStation().getImages().getPoster() != null) {
            GlideManager.getGlide(getContext(), Util.getEncodedUrl(getStation().getImages().getPoster())).into(poster);
        }

        TextView title = view.findViewById(R.id.title);
        title.setText(musicTrack.getName());

        TextView info = view.findViewById(R.id.description);
        info.setText(musicTrack.getArtist());

        // Recorded last, so the live-track callback compares against the track now on screen.
        currentHeaderMusicTrack = musicTrack;
    }

    /**
     * Picks the text colour that contrasts with the given background.
     */
    private int getDefaultTextColor(int bgColor) {
        if (ColorUtil.isColorDark(bgColor)) {
            return Color.WHITE;
        } else {
            return Color.BLACK;
        }
    }

    /**
     * Releases what onViewCreated and setupHeader registered; each field is set to null so a
     * second call skips it.
     */
    @Override
    public void clean() {
        super.clean();
        if (musicTracksSubscription != null) {
            musicTracksSubscription.unsubscribe();
            musicTracksSubscription = null;
        }

        if (updateLiveSubscription != null) {
            updateLiveSubscription.unsubscribe();
            updateLiveSubscription = null;
        }

        if (playerSubscription != null) {
            playerSubscription.unsubscribe();
            playerSubscription = null;
        }

        TopicsManager.getInstance().unsubscribe(streamId, null);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Only events whose entry has an id, and that id equals this component's stream id, change the
     * play button.
     */
    private void subscribeToPlayer(String streamId) {
        playerSubscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(EntryEvent entryEvent) {
                if( entryEvent.getEntry() != null && entryEvent.getEntry().getId() != null ) {
                    if (matchingEventForEntry(entryEvent, streamId)) {
                        setPlayStateForEntry(entryEvent.getState());
                    }
                }
            }
        });
    }

    /**
     * A null stream id never matches, so a component without a stream keeps its button unchanged.
     */
    private boolean matchingEventForEntry(EntryEvent entryEvent, String streamId) {
        return entryEvent != null &&
                entryEvent.getEntry() != null &&
                streamId != null &&
                entryEvent.getEntry().getId().equals(streamId);
    }

    private void setPlayStateForEntry(EntryEvent.State state) {
        // Posted through the button so the state change runs on the UI thread, whatever thread
        // delivered the event.
        play.post(() -> {
            Log.d(TAG, "setPlayStateForEntry - state: " + state);
            switch (state) {
                case PREPARING:
                    play.setState(PlayButtonStream.State.LOADING);
                    break;
                case STARTED:
                    play.setState(PlayButtonStream.State.PLAYING);
                    break;
                // Every state other than PREPARING and STARTED shows as paused.
                default:
                    play.setState(PlayButtonStream.State.PAUSED);
                    break;
            }
        });
    }
}
