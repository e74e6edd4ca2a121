package com.fenvitor.player.library.managers.media;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

/**
 * Where the video players find the views they render into. The player panel registers its
 * ExoPlayer view and YouTube fragment here; the YouTube player registers itself once initialised.
 */
public class VideoUtils {

    /**
     * Built when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final VideoUtils instance = new VideoUtils();

    /**
     * Null until the player panel registers its view, so callers must check it.
     */
    private PlayerView exoPlayerView;
    private YouTubePlayerSupportFragment youtubeFragment;
    private YouTubePlayer youTubePlayer;

    public static VideoUtils getInstance() {
        return instance;
    }

    public PlayerView getExoPlayerView() {
        return exoPlayerView;
    }

    public void setExoPlayerView(PlayerView exoPlayerView) {
        this.exoPlayerView = exoPlayerView;
    }

    /**
     * The registered fragment, or a new one when no panel has registered any.
     */
    public YouTubePlayerSupportFragment getYoutubeFragment() {
        // Created on first use and kept, so repeated calls return the same fragment until
        // setYoutubeFragment replaces it.
        if (youtubeFragment == null) {
            youtubeFragment = YouTubePlayerSupportFragment.newInstance();
        }
        return youtubeFragment;
    }

    public void setYoutubeFragment(YouTubePlayerSupportFragment youtubeFragment) {
        this.youtubeFragment = youtubeFragment;
    }

    public void setYouTubePlayer(YouTubePlayer youTubePlayer) {
        this.youTubePlayer = youTubePlayer;
    }
}
