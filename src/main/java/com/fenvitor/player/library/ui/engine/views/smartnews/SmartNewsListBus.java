package com.fenvitor.player.library.ui.engine.views.smartnews;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Carries the news entry the user picked in a news list.
 */
public class SmartNewsListBus extends EventBus<SmartNewsEntry> {

    private static final SmartNewsListBus instance = new SmartNewsListBus();

    public static SmartNewsListBus getInstance() {
        return instance;
    }
}
