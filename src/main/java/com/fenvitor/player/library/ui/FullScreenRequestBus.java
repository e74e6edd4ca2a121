package com.fenvitor.player.library.ui;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Carries requests from the video player to enter (true) or leave (false) fullscreen.
 */
public class FullScreenRequestBus extends EventBus<Boolean> {

    /**
     * Created eagerly. Every caller gets the same bus, so senders and listeners meet on one
     * instance.
     */
    private static final FullScreenRequestBus instance = new FullScreenRequestBus();

    public static FullScreenRequestBus getInstance() {
        return instance;
    }
}
