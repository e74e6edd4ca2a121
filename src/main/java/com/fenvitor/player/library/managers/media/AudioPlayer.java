package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

/**
 * Entry player for audio: station radio streams and on-demand audio. HLS URLs play as HLS, all
 * others as progressive streams. Playback starts as soon as the player is created; a live stream
 * that fails is retried for 20 seconds.
 */
public class AudioPlayer extends EntryPlayer implements Player.Listener {

    // Highest audio bitrates, in bits per second, for the low and medium stream quality.
    private static final int LOW_QUALITY_BITRATE = 64000;
    /**
     * For example, low quality allows at most 64 kbit/s and medium at most 128 kbit/s.
     */
    private static final int MEDIUM_QUALITY_BITRATE = 128000;

    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;

    // last reported combination, so one change is reported once
    private int lastPlaybackState = -1;
    private boolean lastPlayWhenReady = false;

    public AudioPlayer(Context context, Stream entry) {
        super(context, entry);
        play();
    }

    private void createPlayer() {
        trackSelector = new DefaultTrackSelector(context);
        // The track selector is kept so applyQuality can change the cap on a running player.
        player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
        player.addListener(this);
        // -1 is no player state, so a new player's first state is always reported.
        lastPlaybackState = -1;
        lastPlayWhenReady = false;
    }

    private void preparePlayer() {
        // Preparing is reported before the source is built, so listeners see it before the
        // player's first state.
        onPlayPrepare();
        // Set before prepare, so the first track selection already keeps to the cap.
        applyQuality();
        DataSource.Factory dataSourceFactory = ExoUtil.createDataSourceFactory(context,
                Util.getUserAgent(context, context.getString(R.string.cfg_application_name)));

        String url = getUrl();
        MediaItem mediaItem = MediaItem.fromUri(url);
        MediaSource mediaSource;
        // Decided from the URL alone; for example, a path ending in .m3u8 plays as HLS.
        if (Util.inferContentType(Uri.parse(url)) == C.TYPE_HLS) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        }
        player.setMediaSource(mediaSource);
        player.prepare();
        // on-demand items resume where they were left
        if (!entry.getLive() && getLastPosition() != 0) {
            player.seekTo(getLastPosition());
        }
    }

    /**
     * Caps the audio bitrate the player selects by the stream quality setting.
     */
    private void applyQuality() {
        int maxBitrate;
        switch (ChannelsManager.getInstance().getQuality()) {
            case Low:
                maxBitrate = LOW_QUALITY_BITRATE;
                break;
            case Med:
                maxBitrate = MEDIUM_QUALITY_BITRATE;
                break;
            default:
                // High or any other quality: no cap.
                maxBitrate = Integer.MAX_VALUE;
        }
        trackSelector.setParameters(trackSelector.buildUponParameters().setMaxAudioBitrate(maxBitrate));
    }

    /**
     * Starts or resumes; a released player is built again, and a new, stopped or failed one is
     * prepared (asked to play first, so preparing is not taken for a pause).
     */
    @Override
    public void play() {
        if (player == null) {
            createPlayer();
        }
        // Idle means new, stopped by stopStream, or failed.
        if (player.getPlaybackState() == Player.STATE_IDLE) {
            // With playWhenReady false, the buffering after prepare would be reported as a pause.
            player.setPlayWhenReady(true);
            preparePlayer();
        } else {
            // A quality changed while paused takes effect on resume.
            applyQuality();
            if (player.getPlaybackState() == Player.STATE_ENDED) {
                // An ended item plays again from the start.
                player.seekTo(0);
            }
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Releases the player; a later play builds a new one.
     */
    @Override
    public void stop() {
        onPlayStop();
        if (player != null) {
            // The listener goes first, so the state changes of releasing are not reported;
            // onPlayStop above is the only report.
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    /**
     * A live stream is paused and disconnected, so resuming starts again at the live edge.
     */
    @Override
    public void stopStream() {
        if (entry.getLive()) {
            if (player != null) {
                // Set before stop, so the change is reported as a pause; the idle state that stop
                // leads to reports nothing. The next play finds the player idle and prepares it
                // again.
                player.setPlayWhenReady(false);
                player.stop();
            }
        } else {
            pause();
        }
    }

    @Override
    protected long getProgress() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    protected void seekToPosition(int seconds) {
        if (player != null) {
            // Negative seconds become 0; the long multiplication keeps large values from
            // overflowing, e.g. 3,000,000 s is 3,000,000,000 ms, beyond the int range.
            player.seekTo(Math.max(0, seconds) * 1000L);
        }
    }

    @Override
    protected boolean shouldRetryOnError() {
        // Only live streams are retried; an error in on-demand audio is final.
        return entry.getLive();
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        reportState();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        reportState();
    }

    private void reportState() {
        // Called only from listener callbacks, and the listener is removed before every release,
        // so the player is not null here.
        int playbackState = player.getPlaybackState();
        boolean playWhenReady = player.getPlayWhenReady();
        // One change can trigger both callbacks; the second finds the same pair and returns.
        if (playbackState == lastPlaybackState && playWhenReady == lastPlayWhenReady) {
            return;
        }
        lastPlaybackState = playbackState;
        lastPlayWhenReady = playWhenReady;
        Log.d(TAG, "state " + playbackState + " playWhenReady " + playWhenReady);

        switch (playbackState) {
            case Player.STATE_BUFFERING:
                if (playWhenReady) {
                    onPlayPrepare();
                } else {
                    onPlayPause();
                }
                break;
            case Player.STATE_READY:
                if (playWhenReady) {
                    onPlayStart();
                } else {
                    onPlayPause();
                }
                break;
            case Player.STATE_ENDED:
                onPlayEnd();
                break;
            default:
                // idle: stopped or failed, reported by stopStream and onPlayerError
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d(TAG, "onPlayerError", error);
        // onPlayError decides whether the error is final; the check below reads that outcome from
        // the last event.
        onPlayError();
        // A final error drops this player from the service, so it is released here.
        EntryEvent lastEvent = PlayerManager.getInstance().getLastEvent();
        // An identity comparison: the event must carry this very stream object. Otherwise the
        // failed player is kept, idle, and a later play prepares it again.
        if (lastEvent.getEntry() == entry && lastEvent.getState() == EntryEvent.State.ERROR && player != null) {
            player.removeListener(this);
            player.release();
            player = null;
        }
    }
}
