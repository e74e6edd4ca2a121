/*
 * Binds the player panel's controls to PlayerManager and ChannelsManager. The constructor looks up
 * the views, wires the buttons, adds an alarm button and opens three subscriptions. Entry events
 * decide which stream is shown and which play icon appears, progress events move the seek bar, and
 * channel updates supply the station's live stream and run the one-time autoplay check. showEntry
 * is the only place that changes the shown stream, which the buttons then act on. clean ends the
 * subscriptions and drops the PlayerView.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.media.ProgressEvent;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import rx.Subscription;

/**
 * Shows the player's entry on the panel and drives its controls. Until something plays, the
 * entry is the station's live stream, which plays by itself when autoplay is on. The play button
 * plays the entry, and pauses it, or stops it when it is live; the seek bar and the forward and
 * backward buttons move through an on-demand entry; share sends its name and address; the alarm
 * button sets the alarm to it.
 */
public class PlayerViewEntryStatusUtil {

    // seconds moved by the forward and backward buttons
    private static final int SEEK_STEP = 15;
    /**
     * Preference key for the user's autoplay choice; when it is unset, the application's own
     * autoplay setting applies.
     */
    private static final String KEY_AUTOPLAY = "key_autoplay";

    private PlayerView playerView;
    private ImageView playBtn;
    private View backwardBtn;
    private View forwardBtn;
    private SeekBarCompat seekBar;
    private TextView channelName;
    private TextView stationName;

    /**
     * The entry on the panel, null until an entry event or the live stream arrives; while it is
     * null, play and share do nothing and the alarm dialog receives null.
     */
    private Stream stream;
    /**
     * True while the user drags the seek bar, so progress events do not pull the thumb away.
     */
    private boolean seeking = false;
    /**
     * Limits the autoplay decision to once per instance, on the first channels update that has a
     * live stream.
     */
    private boolean autoplayChecked = false;

    private Subscription channelsSubscription;
    private Subscription entrySubscription;
    private Subscription progressSubscription;

    PlayerViewEntryStatusUtil(PlayerView playerView) {
        this.playerView = playerView;
        View view = playerView.getView();
        playBtn = view.findViewById(R.id.play_button);
        backwardBtn = view.findViewById(R.id.backward_button);
        forwardBtn = view.findViewById(R.id.forward_button);
        seekBar = view.findViewById(R.id.video_progress);
        channelName = view.findViewById(R.id.channel_name);
        stationName = view.findViewById(R.id.player_station_name);

        playBtn.setOnClickListener(v -> onPlayClicked());
        forwardBtn.setOnClickListener(v -> PlayerManager.getInstance().forward(SEEK_STEP));
        backwardBtn.setOnClickListener(v -> PlayerManager.getInstance().backward(SEEK_STEP));
        View shareBtn = view.findViewById(R.id.share_button);
        shareBtn.setOnClickListener(v -> share());
        // The alarm button joins whatever layout holds the share button.
        addAlarmButton((ViewGroup) shareBtn.getParent());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                // The seek bar's range is the entry's duration, so the progress passed here is in
                // the same unit as getDuration.
                PlayerManager.getInstance().seek(seekBar.getProgress());
            }
        });

        Station station = StationManager.getInstance().getStation(playerView.getStationId());
        // An unknown station leaves the name empty.
        stationName.setText(station != null ? station.getName() : "");

        // the current state comes first, then every change
        entrySubscription = PlayerManager.getInstance().subscribeToEntryEvents(this::onEntryEvent);
        progressSubscription = PlayerManager.getInstance().subscribeToProgressEvents(this::onProgress);
        // Each channels update re-reads the live stream rather than using the emitted value.
        channelsSubscription = ChannelsManager.getInstance()
                .subscribeToChannels(playerView.getStationId(), channels -> onChannels());
    }

    /**
     * The alarm button goes at the end of the row of buttons.
     */
    private void addAlarmButton(ViewGroup buttons) {
        // A 48dp square button with 8dp padding around the icon.
        int size = Util.convertDpToPixel(48);
        int padding = Util.convertDpToPixel(8);
        ImageView alarmBtn = new ImageView(playerView.getContext());
        alarmBtn.setImageResource(android.R.drawable.ic_lock_idle_alarm);
        alarmBtn.setPadding(padding, padding, padding, padding);
        alarmBtn.setContentDescription(StringsManager.getInstance().getString(R.string.an_alarm_title));
        // Passes the shown stream, which is null if nothing is shown yet; the dialog then keeps
        // the stream saved with the alarm.
        alarmBtn.setOnClickListener(v -> AlarmScheduler.showAlarmDialog(playerView.getContext(), stream));
        buttons.addView(alarmBtn, new ViewGroup.LayoutParams(size, size));
    }

    /**
     * Once the station's live stream is known it is shown if nothing else is (or what was shown
     * has stopped, as when another station was left), and played if
     * autoplay is on and it is not the stream already started in this process.
     */
    private void onChannels() {
        Stream liveStream = ChannelsManager.getInstance().getLiveStream(playerView.getStationId());
        if (liveStream == null) {
            return;
        }
        if (stream == null || PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.STOPPED) {
            showEntry(liveStream);
            // Play icon, since the live stream is only put on display here, not started.
            updatePlayButton(EntryEvent.State.NONE);
        }
        if (!autoplayChecked) {
            autoplayChecked = true;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(playerView.getContext());
            boolean autoplay = preferences.getBoolean(KEY_AUTOPLAY,
                    ApplicationManager.getInstance().getApplication().getAutoplay());
            Stream lastStream = PlayerManager.getInstance().getLastStream();
            // Skipped when something already plays, or when the last stream started has the same
            // id as this live stream.
            if (autoplay && !PlayerManager.getInstance().isPlaying()
                    && (lastStream == null || !lastStream.getId().equals(liveStream.getId()))) {
                PlayerManager.getInstance().play(liveStream);
            }
        }
    }

    private void onEntryEvent(EntryEvent entryEvent) {
        // With no entry, only the icon is reset and the shown stream stays.
        if (entryEvent.getEntry() == null) {
            updatePlayButton(EntryEvent.State.NONE);
            return;
        }
        // The panel is redrawn only when the entry's id changes; for the same entry only the icon
        // follows the new state.
        if (stream == null || !entryEvent.getEntry().getId().equals(stream.getId())) {
            showEntry(entryEvent.getEntry());
        }
        updatePlayButton(entryEvent.getState());
    }

    private void showEntry(Stream entry) {
        stream = entry;
        playerView.showStream(entry);
        playerView.showPoster(ChannelsManager.getInstance().getImageForStream(entry));
        channelName.setText(entry.getName());

        // only an on-demand entry can be moved through
        int onDemandVisibility = entry.getLive() ? View.INVISIBLE : View.VISIBLE;
        // INVISIBLE rather than GONE, so these controls keep their space.
        seekBar.setVisibility(onDemandVisibility);
        forwardBtn.setVisibility(onDemandVisibility);
        backwardBtn.setVisibility(onDemandVisibility);
        // A missing duration gives a range of 0; a duration beyond int range is cut by intValue.
        seekBar.setMax(entry.getDuration() != null ? entry.getDuration().intValue() : 0);
        seekBar.setProgress(0);
    }

    private void updatePlayButton(EntryEvent.State state) {
        // Pause icon only for STARTED; every other state, including NONE, shows play.
        playBtn.setImageResource(state == EntryEvent.State.STARTED ? R.drawable.p_u_pause : R.drawable.p_u_play);
    }

    private void onProgress(ProgressEvent progressEvent) {
        // Progress is dropped while the user drags, and when it belongs to an entry other than the
        // one shown.
        if (!seeking && stream != null && progressEvent.getEntry() != null
                && stream.getId().equals(progressEvent.getEntry().getId())) {
            seekBar.setProgress(progressEvent.getProgress());
        }
    }

    private void onPlayClicked() {
        if (stream == null) {
            return;
        }
        // Checks whether the shown entry itself is playing; if another stream plays, this click
        // starts the shown entry.
        if (PlayerManager.getInstance().isStreamPlaying(stream.getId())) {
            // a live stream stops, so that it plays on from the live edge later
            if (stream.getLive()) {
                PlayerManager.getInstance().stop();
            } else {
                PlayerManager.getInstance().triggerPause(stream);
            }
        } else {
            PlayerManager.getInstance().triggerPlay(stream);
        }
    }

    private void share() {
        if (stream == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, stream.getName());
        // The text is the name, a space and the stream URL; the chooser takes the name as its
        // title.
        intent.putExtra(Intent.EXTRA_TEXT, stream.getName() + " " + stream.getUrl());
        playerView.getContext().startActivity(Intent.createChooser(intent, stream.getName()));
    }

    public void clean() {
        if (entrySubscription != null) {
            entrySubscription.unsubscribe();
            entrySubscription = null;
        }
        if (progressSubscription != null) {
            progressSubscription.unsubscribe();
            progressSubscription = null;
        }
        if (channelsSubscription != null) {
            channelsSubscription.unsubscribe();
            channelsSubscription = null;
        }
        // The subscriptions end first, so no callback runs after playerView is dropped.
        playerView = null;
    }
}
