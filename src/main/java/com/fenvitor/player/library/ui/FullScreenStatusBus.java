package com.fenvitor.player.library.ui;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Carries the fullscreen state (true when fullscreen) after the screen has changed it.
 */
public class FullScreenStatusBus extends EventBus<Boolean> {

    /**
     * Created eagerly. Every caller gets the same bus, so the status reaches every listener.
     */
    private static final FullScreenStatusBus instance = new FullScreenStatusBus();

    public static FullScreenStatusBus getInstance() {
        return instance;
    }
}
