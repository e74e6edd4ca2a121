package com.fenvitor.player.library.managers.media;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Audio output for tests: Robolectric's AudioTrack counts every written frame as played at once;
 * this one plays the written frames at the track's sample rate by the (fake) system clock, while
 * the track is playing, so the player's position moves with SystemClock.
 */
@Implements(AudioTrack.class)
public class ClockedAudioTrack extends ShadowAudioTrack {

    @RealObject
    private AudioTrack track;
    private long playedFrames;
    /**
     * -1 until the first read, so the first call adds no frames.
     */
    private long lastMs = -1;

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        long now = SystemClock.elapsedRealtime();
        if (lastMs >= 0 && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            // frames = elapsed ms × sample rate / 1000. For example, 250 ms at 44100 Hz adds
            // 11025. Multiplying first keeps parts of a second.
            playedFrames += (now - lastMs) * track.getSampleRate() / 1000;
        }
        lastMs = now;
        // The count never passes the frames actually written, so the head cannot run ahead of the
        // data.
        playedFrames = Math.min(playedFrames, super.getPlaybackHeadPosition());
        return (int) playedFrames;
    }
}
