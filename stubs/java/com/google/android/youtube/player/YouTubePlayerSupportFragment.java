// Stand-in for the YouTube Android Player API, which no registry serves: the fragment that hosts
// a player. Every initialisation succeeds with a new player that plays the loaded video by the
// clock and renders nothing; it reports to its listeners later on the main thread, as the real
// player reports its events. Playback stops when the fragment stops; release() ends the player.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private final Handler main = new Handler(Looper.getMainLooper());
    private Player player;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        main.post(() -> {
            player = new Player();
            listener.onInitializationSuccess(this, player, false);
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.stop();
        }
    }

    private class Player implements YouTubePlayer {
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private String videoId;
        private boolean playing;
        private boolean released;
        /** Milliseconds played up to the clock time {@code since}. */
        private long position;
        private long since;

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            position = 0;
            report(() -> stateListener.onLoading());
            report(() -> stateListener.onLoaded(videoId));
            // Nothing here ever reports onVideoEnded, since the clock plays on past any length;
            // the real player reports it when the video ends.
            report(() -> stateListener.onVideoStarted());
            start();
        }

        @Override
        public void play() {
            if (videoId != null && !playing) {
                start();
            }
        }

        private void start() {
            since = SystemClock.elapsedRealtime();
            playing = true;
            report(() -> playbackListener.onPlaying());
        }

        @Override
        public void pause() {
            if (halt()) {
                report(() -> playbackListener.onPaused());
            }
        }

        void stop() {
            if (halt()) {
                report(() -> playbackListener.onStopped());
            }
        }

        /** Whether it was playing; it no longer is. */
        private boolean halt() {
            position = getCurrentTimeMillis();
            boolean was = playing;
            playing = false;
            return was;
        }

        @Override
        public void release() {
            halt();
            // Calls after release still work here, though the YouTube Android Player API forbids
            // any use of a released player.
            released = true;
        }

        @Override
        public int getCurrentTimeMillis() {
            return (int) (playing ? position + SystemClock.elapsedRealtime() - since : position);
        }

        @Override
        public void seekToMillis(int milliseconds) {
            position = milliseconds;
            since = SystemClock.elapsedRealtime();
            report(() -> playbackListener.onSeekTo(milliseconds));
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        /** The events of a released player are not delivered. */
        private void report(Runnable event) {
            main.post(() -> {
                if (!released) {
                    event.run();
                }
            });
        }

        // It renders nothing, so the look, fullscreen and audio focus settings change nothing.

        @Override
        public void setFullscreen(boolean fullscreen) {
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
        }

        @Override
        public void setManageAudioFocus(boolean manage) {
        }
    }
}
