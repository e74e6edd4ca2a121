package com.fenvitor.player.library.ui.engine.views.station;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Carries the index of the station tab that was selected.
 */
public class TabChangedBus extends EventBus<Integer> {

    private static final TabChangedBus instance = new TabChangedBus();

    public static TabChangedBus getInstance() {
        return instance;
    }
}
