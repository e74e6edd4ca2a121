/*
 * Wraps one MediaPlayer and mirrors its state in currentState, set after each call it forwards and
 * by the player's prepared, completion and error listeners. Guarded methods check that state first
 * and do nothing when the call is not allowed there, so callers must go setDataSource from IDLE,
 * then prepareAsync, after which onPrepared starts playback.
 */
package com.fenvitor.player.library.ui.engine.views.ctl;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.EnumSet;

/**
 * An android.media.MediaPlayer that keeps track of its state and ignores calls that are not
 * allowed in it. Once prepared it starts playing by itself.
 */
public class MediaPlayerStateWrapper {

    private static final String TAG = MediaPlayerStateWrapper.class.getSimpleName();

    public enum State {
        IDLE, ERROR, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, PLAYBACK_COMPLETE, PAUSED, END
    }

    private final MediaPlayer mediaPlayer;
    private State currentState;

    public MediaPlayerStateWrapper() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        currentState = State.IDLE;
        mediaPlayer.setOnPreparedListener(this::onPrepared);
        mediaPlayer.setOnCompletionListener(mp -> currentState = State.PLAYBACK_COMPLETE);
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "playback error " + what + " " + extra);
            currentState = State.ERROR;
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener and the state stays ERROR.
            return true;
        });
    }

    public void setDataSource(String path) {
        if (currentState == State.IDLE) {
            try {
                mediaPlayer.setDataSource(path);
                currentState = State.INITIALIZED;
            } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
                Log.e(TAG, "could not set data source " + path, e);
                // Any failure leaves the wrapper in ERROR; only reset, which has no guard, brings
                // it back to IDLE for a new data source.
                currentState = State.ERROR;
            }
        }
    }

    public void prepareAsync() {
        // STOPPED is accepted so a stopped player can be prepared again without setting its source
        // anew.
        if (EnumSet.of(State.INITIALIZED, State.STOPPED).contains(currentState)) {
            mediaPlayer.prepareAsync();
            currentState = State.PREPARING;
        }
    }

    /**
     * Called when preparing has finished; starts playback. Subclasses call super first.
     */
    public void onPrepared(MediaPlayer mp) {
        // PREPARED holds only between these two lines, since start follows at once.
        currentState = State.PREPARED;
        mediaPlayer.start();
        currentState = State.STARTED;
    }

    public void stop() {
        if (EnumSet.of(State.PREPARED, State.STARTED, State.STOPPED, State.PAUSED, State.PLAYBACK_COMPLETE)
                .contains(currentState)) {
            mediaPlayer.stop();
            currentState = State.STOPPED;
        }
    }

    public void reset() {
        mediaPlayer.reset();
        currentState = State.IDLE;
    }

    /**
     * Stops playback and frees the player for good; the wrapper takes no further calls.
     */
    public void release() {
        mediaPlayer.release();
        currentState = State.END;
    }

    public State getState() {
        return currentState;
    }
}
