/*
 * Entry player for YouTube content. It initializes the shared YouTube fragment from VideoUtils
 * with the app's API key and receives the player asynchronously in onInitializationSuccess. That
 * method wires the listeners, loads the entry's URL value, and follows fullscreen status from a
 * bus. Player events map to EntryPlayer callbacks: playing to onPlayStart, paused to onPlayPause
 * unless stopped, ended to onPlayEnd, and errors to onPlayError. The stopped flag decides whether
 * play resumes the existing player or starts a fresh initialization.
 */
package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.FullScreenRequestBus;
import com.fenvitor.player.library.ui.FullScreenStatusBus;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import rx.Subscription;

public class YoutubePlayer extends EntryPlayer implements YouTubePlayer.OnInitializedListener, YouTubePlayer.PlayerStateChangeListener, YouTubePlayer.PlaybackEventListener {
    private YouTubePlayer player;
    private Subscription fullScreenStatusSubscription;
    /**
     * True after stop, an error or a failed initialization; play then reinitializes instead of
     * calling the player.
     */
    private boolean stopped = false;
    /**
     * True from each start until the first onPlaying; it keeps onStopped from releasing the player
     * before playback has begun.
     */
    private boolean first = true;



    public YoutubePlayer(Context context, Stream entry) {
        super(context, entry);
        // Initialization starts at once, so player stays null until onInitializationSuccess runs.
        start();
    }




    private synchronized void start()
    {
        Log.d(TAG, "start");
        first = true;
        onPlayPrepare();

        Log.d(TAG, "initialize");
        VideoUtils.getInstance().getYoutubeFragment()
            .initialize(ApplicationManager.getInstance().getYoutubeApiKey(), this);
    }

    @Override
    public synchronized void play() {
        Log.d(TAG, "play stopped=" + stopped);
        if (stopped) {
            start();
        } else {
            player.play();
        }
        stopped = false;
    }

    @Override
    public synchronized void pause() {
        Log.d(TAG, "pause");
        if (player == null) {
            Log.d(TAG, "null player");
            return;
        }

        player.pause();
    }

    @Override
    public synchronized void stop() {
        Log.d(TAG, "stop");
        if (fullScreenStatusSubscription != null) {
            fullScreenStatusSubscription.unsubscribe();
            fullScreenStatusSubscription = null;
        }

        cleanPlayer();
        stopped = true;
        onPlayStop();
    }

    @Override
    protected synchronized long getProgress() {
        if (player != null) {
            try {
                return player.getCurrentTimeMillis();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * The position is in seconds, so 30 seeks to 30000 ms.
     */
    @Override protected synchronized void seekToPosition(int position) {
        player.seekToMillis(position * 1000);
    }

    @Override
    public synchronized void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        Log.d(TAG, "onInitializationSuccess " + stopped);

        player = youTubePlayer;
        VideoUtils.getInstance().setYouTubePlayer(player);
        // With a custom fullscreen layout and chromeless style, the app provides the controls. A
        // fullscreen request from the player is posted to FullScreenRequestBus for the UI to
        // handle.
        player.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
        player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS); // no default controls
        player.setOnFullscreenListener(fullscreen -> {
            Log.d(TAG, "onFullscreen "+fullscreen);
            FullScreenRequestBus.getInstance().post(fullscreen);
        });
        player.setPlayerStateChangeListener(this);
        player.setPlaybackEventListener(this);
        player.setManageAudioFocus(true);

        player.loadVideo(entry.getUrl());

        // The subscription is released in stop, or here when an earlier initialization left one, so
        // a discarded player no longer follows fullscreen changes.
        if (fullScreenStatusSubscription != null) {
            fullScreenStatusSubscription.unsubscribe();
        }
        // When the UI reports fullscreen, the player switches to its default controls; otherwise
        // it returns to chromeless. The null check skips events that arrive after cleanPlayer.
        fullScreenStatusSubscription = FullScreenStatusBus.getInstance().observe().subscribe(fullscreen -> {
             if (player != null) {
                 player.setFullscreen(fullscreen);
                 player.setPlayerStyle(fullscreen
                     ? YouTubePlayer.PlayerStyle.DEFAULT
                     : YouTubePlayer.PlayerStyle.CHROMELESS);
             }
        }, throwable -> throwable.printStackTrace());
    }

    @Override
    public synchronized void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        Log.d(TAG, "onInitializationFailure");
        Log.d(TAG,  result.name() + " " + result.toString());

        onPlayError();
        // No player was made, so a later play initializes again.
        stopped = true;
    }

    @Override
    public void onLoading() {
        Log.d(TAG, "onLoading");
    }

    @Override
    public void onLoaded(String videoId) {
        Log.d(TAG, "onLoaded "+videoId);
    }

    @Override
    public void onAdStarted() {
        Log.d(TAG, "onAdStarted");
    }

    @Override
    public synchronized void onVideoStarted() {
        Log.d(TAG, "onVideoStarted");
    }

    @Override
    public synchronized void onVideoEnded() {
        Log.d(TAG, "onVideoEnded");
        onPlayEnd();
    }

    @Override
    public synchronized void onError(YouTubePlayer.ErrorReason errorReason) {
        Log.d(TAG, "onError " + errorReason.toString());
        onPlayError();
        stopped = true;
        cleanPlayer();
    }

    @Override
    public synchronized void onPlaying() {
        Log.d(TAG, "onPlaying");
        stopped = false;
        first = false;
        onPlayStart();
    }

    @Override
    public synchronized void onPaused() {
        Log.d(TAG, "onPaused");
        if (!stopped) {
            onPlayPause();
        }
    }

    @Override
    public synchronized void onStopped() {
        Log.d(TAG, "onStopped " + stopped);
        if (stopped || !first) {
            stopped = true;
            cleanPlayer();
        }
    }

    /**
     * The shared reference in VideoUtils is cleared even when there is no player, so other code
     * never keeps a released player.
     */
    private void cleanPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        VideoUtils.getInstance().setYouTubePlayer(null);
    }


    @Override
    public void onBuffering(boolean isBuffering) {
        Log.d(TAG, "onBuffering "+isBuffering);
    }

    @Override
    public void onSeekTo(int newPositionMillis) {
        Log.d(TAG, "onSeekTo "+newPositionMillis);
    }
}
