// Stand-in for the YouTube Android Player API, which no registry serves: the player interface and
// its nested types, with only the members the project calls. YouTubePlayerSupportFragment hands
// out the stand-in player.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 8;

    void play();

    void pause();

    void release();

    void loadVideo(String videoId);

    int getCurrentTimeMillis();

    void seekToMillis(int milliseconds);

    void setFullscreen(boolean fullscreen);

    void setFullscreenControlFlags(int flags);

    void setPlayerStyle(PlayerStyle style);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setManageAudioFocus(boolean manage);

    enum PlayerStyle {
        DEFAULT, MINIMAL, CHROMELESS
    }

    /**
     * Only UNKNOWN is declared here, while the library's ErrorReason also names specific causes
     * such as NETWORK_ERROR and NOT_PLAYABLE.
     */
    enum ErrorReason {
        UNKNOWN
    }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }
}
