/*
 * Entry player for a Stream that drives an ExoPlayer shown in the shared view from VideoUtils and
 * reports its state to the EntryPlayer base through onPlayStart, onPlayPause, onPlayEnd,
 * onPlayStop and onPlayError. The constructor sets play-when-ready on an unprepared player. The
 * resulting idle state with playWhenReady triggers preparePlayer, which builds the source and
 * seeks to the saved position. Non-live entries first try a progressive source and retry once as
 * HLS on error; live entries always use HLS. Once stopped, state callbacks and play do nothing.
 */
package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

public class VideoPlayer extends EntryPlayer implements ExoPlayer.EventListener {
    /**
     * Set by stop or by a failed retry; it blocks play and makes state callbacks ignored.
     */
    private boolean stopped = false;
    /**
     * Set when playback reaches the end, so the next play seeks back to 0 first.
     */
    private boolean ended = false;
    /**
     * True until the first error on a non-live entry; afterwards every prepare uses HLS.
     */
    private boolean firstTry = true;
    private SimpleExoPlayer player;

    public VideoPlayer(Context context, Stream entry) {
        super(context, entry);

        player = new SimpleExoPlayer.Builder(context).build();
        player.addListener(this);
        VideoUtils.getInstance().getExoPlayerView().setPlayer(player);
        player.setPlayWhenReady(true);
    }

    /**
     * Calls onPlayPrepare on every prepare, including the HLS retry and a prepare after
     * stopStream.
     */
    private void preparePlayer() {
        onPlayPrepare();
        DataSource.Factory dataSourceFactory = ExoUtil.createDataSourceFactory(context,
            Util.getUserAgent(context, context.getString(R.string.cfg_application_name)));

        MediaSource videoSource;
        // For example, a non-live entry on its first try gets a progressive source. After one
        // error, or for any live entry, the same URL is built as an HLS source.
        if (!entry.getLive() && firstTry) {
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(getUrl()));
        } else {
            videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(getUrl()));
        }

        player.prepare(videoSource);
        // Restores the saved position only for non-live entries, and only when it is non-zero.
        if (!entry.getLive() && getLastPosition() != 0) {
            player.seekTo(getLastPosition());
        }
    }

    @Override
    public void play() {
        // After the end of playback, play rewinds to 0 instead of staying at the end.
        if (!stopped) {
            if (ended) {
                ended = false;
                player.seekTo(0);
            }
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    /**
     * stopped is set before the release, so callbacks fired during it are ignored. The player is
     * released and set to null, and the shared view is detached from it.
     */
    @Override
    public void stop() {
        stopped = true;
        onPlayStop();
        cleanPlayer();
        if (VideoUtils.getInstance().getExoPlayerView() != null) {
            VideoUtils.getInstance().getExoPlayerView().setPlayer(null);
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
    protected void seekToPosition(int position) {
        player.seekTo(position * 1000);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "onPlayerStateChanged " + playWhenReady + " " + playbackState);
        if (!stopped) {
            if (playbackState == Player.STATE_READY) {
                if (playWhenReady) {
                    onPlayStart();
                } else {
                    onPlayPause();
                }
            } else if (playbackState == Player.STATE_ENDED) {
                ended = true;
                onPlayEnd();
            } else if (playbackState == Player.STATE_IDLE && playWhenReady) {
                Log.d(TAG, "need stream reinitialization (initial play or resume live)");
                preparePlayer();
            }
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Log.d(TAG, "onPlayerError", e);
        if (!entry.getLive() && firstTry) {
            firstTry = false;
            preparePlayer();
        } else {
            stopped = true;
            onPlayError();
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public synchronized void stopStream() {
        player.setPlayWhenReady(false);
        player.stop();
    }

    /**
     * Safe to call twice: the null check skips the release once the player is gone.
     */
    private synchronized void cleanPlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }

    }
}
