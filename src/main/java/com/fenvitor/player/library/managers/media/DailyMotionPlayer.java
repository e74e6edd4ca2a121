package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * Entry player for Dailymotion videos. No Dailymotion player is available to the app, so every
 * attempt to play reports a playback error, after the service has taken the player, which makes the
 * service drop it again.
 */
public class DailyMotionPlayer extends EntryPlayer {

    private final Handler handler;

    public DailyMotionPlayer(Context context, Stream entry) {
        super(context, entry);
        handler = new Handler(context.getMainLooper());
        play();
    }

    @Override
    public void play() {
        onPlayPrepare();
        // Posted rather than called, so the error comes after the constructor has returned and the
        // service holds the player.
        handler.post(() -> {
            Log.e(TAG, "no Dailymotion player available for " + entry.getUrl());
            onPlayError();
        });
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
        // Drops an error still waiting, so nothing is reported after the stop.
        handler.removeCallbacksAndMessages(null);
        onPlayStop();
    }

    @Override
    protected long getProgress() {
        return 0;
    }

    @Override
    protected void seekToPosition(int seconds) {
    }
}
