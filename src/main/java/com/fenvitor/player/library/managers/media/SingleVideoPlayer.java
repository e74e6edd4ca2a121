/*
 * Plays a progressive video URI in a given PlayerView, using a player built once in the
 * constructor. When playback ends, the player pauses and seeks back to the start, so the view
 * rests on the beginning, ready to play again. Each playStream call prepares a new source on the
 * same player. stop only clears play-when-ready; the player stays prepared.
 */
package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenvitor.player.library.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class SingleVideoPlayer {
    private Context context;
    private SimpleExoPlayer player;

    public SingleVideoPlayer(Context context, PlayerView playerView) {
        this.context = context;
        player = new SimpleExoPlayer.Builder(context).build();
        playerView.setPlayer(player);
        // Only state changes are handled; the other callbacks are empty overrides.
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Without this, the player would stay at the end. Clearing play-when-ready and
                // seeking to 0 means the next setPlayWhenReady(true) starts the video over.
                if (playbackState == Player.STATE_ENDED) {
                    player.setPlayWhenReady(false);
                    player.seekTo(0);
                }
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
        });
    }

    public void playStream(Uri uri) {
        // The user agent is derived from the app name string, for requests made by this data
        // source.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(R.string.cfg_application_name)));
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        // Preparing with a new source replaces any source from an earlier call.
        player.prepare(videoSource);
        player.setPlayWhenReady(true);
    }

    public void stop() {
        player.setPlayWhenReady(false);
    }
}
