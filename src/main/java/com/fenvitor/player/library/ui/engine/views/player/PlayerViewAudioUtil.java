/*
 * Holds the player view and, when cleaned, unregisters any set audio content observer through the
 * view's content resolver before dropping that reference.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.database.ContentObserver;

public class PlayerViewAudioUtil {

    private ContentObserver audioContentObserver;

    private PlayerView playerView;

    PlayerViewAudioUtil(PlayerView playerView) {
        this.playerView = playerView;
    }

    public void clean() {
        if (audioContentObserver !=null) {
            playerView.getContext().getContentResolver().unregisterContentObserver(audioContentObserver);
            audioContentObserver =null;
        }
        // Dropped last, because unregistering the observer needs the view's context.
        playerView = null;
    }
}
