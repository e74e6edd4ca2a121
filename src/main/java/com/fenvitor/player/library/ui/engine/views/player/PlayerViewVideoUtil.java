package com.fenvitor.player.library.ui.engine.views.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.VideoUtils;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

/**
 * The video area of the player (video_frame). It holds the ExoPlayer view that video streams play
 * in and, once a YouTube stream is shown, the YouTube fragment; both are handed to VideoUtils for
 * the players. The area shows a video ad at any time, and a video stream while the panel is open.
 */
public class PlayerViewVideoUtil {

    private PlayerView playerView;
    private ViewGroup videoFrame;
    private com.google.android.exoplayer2.ui.PlayerView exoPlayerView;
    private FrameLayout youtubeContainer;
    private YouTubePlayerSupportFragment youtubeFragment;

    private Stream stream;
    private boolean opened = false;
    private boolean videoPlayerShown = false;

    PlayerViewVideoUtil(PlayerView playerView) {
        this.playerView = playerView;
        videoFrame = playerView.getView().findViewById(R.id.video_frame);

        exoPlayerView = new com.google.android.exoplayer2.ui.PlayerView(playerView.getContext());
        exoPlayerView.setUseController(false);
        // Index 0 puts the ExoPlayer view first in the frame, beneath the YouTube container added
        // at index 1.
        videoFrame.addView(exoPlayerView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Registered at construction, so a later player view can replace it in VideoUtils; clean()
        // checks for that.
        VideoUtils.getInstance().setExoPlayerView(exoPlayerView);

        youtubeContainer = new FrameLayout(playerView.getContext());
        // The fragment transaction finds the container by id, so the id must not clash with
        // another view's.
        youtubeContainer.setId(View.generateViewId());
        videoFrame.addView(youtubeContainer, 1, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Starts hidden: the panel counts as closed, no ad is showing and no stream is set.
        updateVisibility();
    }

    public void showStream(Stream stream) {
        this.stream = stream;
        boolean youtube = stream != null && stream.getType() == Stream.TypeEnum.YOUTUBE;
        // The fragment is made once and kept for later YouTube streams. A non-YouTube stream only
        // hides its container.
        if (youtube && youtubeFragment == null) {
            // added once the player is on screen, where the container can be found
            youtubeFragment = YouTubePlayerSupportFragment.newInstance();
            playerView.getContext().getSupportFragmentManager().beginTransaction()
                    .replace(youtubeContainer.getId(), youtubeFragment)
                    .commitAllowingStateLoss();
            VideoUtils.getInstance().setYoutubeFragment(youtubeFragment);
        }
        youtubeContainer.setVisibility(youtube ? View.VISIBLE : View.GONE);
        exoPlayerView.setVisibility(youtube ? View.GONE : View.VISIBLE);
        updateVisibility();
    }

    public void onPanelOpened() {
        opened = true;
        updateVisibility();
    }

    public void onPanelClosed() {
        opened = false;
        updateVisibility();
    }

    /**
     * Shows the video area for a video ad, whatever the stream.
     */
    public void showVideoPlayer() {
        videoPlayerShown = true;
        updateVisibility();
    }

    public void hideVideoPlayer() {
        videoPlayerShown = false;
        updateVisibility();
    }

    private void updateVisibility() {
        // An ad shows the area even while the panel is closed. A video or YouTube stream shows it
        // only while the panel is open.
        boolean visible = videoPlayerShown || (opened && (Util.isVideo(stream) || Util.isYouTube(stream)));
        videoFrame.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void clean() {
        // only this panel's views are withdrawn; a newer panel may have registered its own
        if (VideoUtils.getInstance().getExoPlayerView() == exoPlayerView) {
            VideoUtils.getInstance().setExoPlayerView(null);
        }
        if (youtubeFragment != null) {
            if (VideoUtils.getInstance().getYoutubeFragment() == youtubeFragment) {
                VideoUtils.getInstance().setYoutubeFragment(null);
            }
            playerView.getContext().getSupportFragmentManager().beginTransaction()
                    .remove(youtubeFragment)
                    .commitAllowingStateLoss();
            youtubeFragment = null;
        }
        videoFrame.removeView(exoPlayerView);
        videoFrame.removeView(youtubeContainer);
        // After this, showStream would throw.
        exoPlayerView = null;
        youtubeContainer = null;
        playerView = null;
    }
}
