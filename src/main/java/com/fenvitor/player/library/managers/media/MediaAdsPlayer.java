/*
 * Holds one ExoPlayer built in the constructor with a default track selector and load control, and
 * registers itself as that player's listener. Of the listener and PlayerCallback methods, only
 * onPlayerStateChanged does anything, logging the state; the rest are empty. stop halts the player
 * but keeps the instance for reuse, while release frees it and clears the field, after which stop
 * and release do nothing. No method here loads media or starts playback.
 */
package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.managers.media.icyokhttp.PlayerCallback;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;

public class MediaAdsPlayer implements ExoPlayer.EventListener, PlayerCallback {

    private static final String TAG = MediaAdsPlayer.class.getSimpleName();

    private Context context;
    private ExoPlayer player;

    public MediaAdsPlayer(Context context) {
        this.context = context;
        initPlayer();
    }
    private void initPlayer() {
        TrackSelector trackSelector = new DefaultTrackSelector();
        LoadControl loadControl = new DefaultLoadControl();

        // Built once in the constructor; stop keeps the instance so it can be reused, and release
        // ends it when the owner is discarded.
        player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        // The listener is added right after build, so every state change of this instance reaches
        // the callbacks below.
        player.addListener(this);
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            // Clearing the field makes a repeated release or a later stop a no-op rather than a
            // call on a released player.
            player = null;
        }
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
        // playbackState is ExoPlayer's numeric state constant, logged raw together with
        // playWhenReady.
        Log.d(TAG, "onPlayerStateChanged " + playWhenReady + " " + playbackState);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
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
    public void playerMetadata(String key, String value) {
    }
}
