package com.fenvitor.player.library.ui.engine.views.player;

/**
 * Casting of the player. No cast framework is available to the app, so there is nothing to offer:
 * playback always stays on the device (PlayerManager.PlaybackLocation.LOCAL).
 */
public class PlayerViewCastUtil {

    private PlayerView playerView;

    PlayerViewCastUtil(PlayerView playerView) {
        this.playerView = playerView;
    }

    public void clean() {
        // The player view is the only thing held, and it is released here.
        playerView = null;
    }
}
