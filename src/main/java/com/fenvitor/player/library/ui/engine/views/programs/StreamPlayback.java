package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.playerlibrary.model.Stream;

import rx.Subscription;

/**
 * Play buttons of stream cards: a tap plays or pauses the stream, and the button follows the
 * player's state for that stream.
 */
public final class StreamPlayback {

    private StreamPlayback() {
    }

    /**
     * Shows the player's state for the stream on the button now and on every change, until the
     * returned subscription ends.
     */
    public static Subscription follow(PlayButtonStream button, Stream stream) {
        showState(button, stream, PlayerManager.getInstance().getLastEvent());
        return PlayerManager.getInstance().subscribeToEntryEvents(event -> showState(button, stream, event));
    }

    public static void toggle(Stream stream) {
        if (PlayerManager.getInstance().isStreamPlaying(stream.getId())) {
            PlayerManager.getInstance().triggerPause(stream);
        } else {
            PlayerManager.getInstance().triggerPlay(stream);
        }
    }

    private static void showState(PlayButtonStream button, Stream stream, EntryEvent event) {
        if (event == null || event.getEntry() == null || !stream.getId().equals(event.getEntry().getId())) {
            return;
        }
        if (event.getState() == EntryEvent.State.PREPARING) {
            button.setState(PlayButtonStream.State.LOADING);
        } else if (event.getState() == EntryEvent.State.STARTED) {
            button.setState(PlayButtonStream.State.PLAYING);
        } else {
            button.setState(PlayButtonStream.State.PAUSED);
        }
    }
}
