/*
 * A process-wide bus of string actions. The constants below are the values that producers post and
 * listeners compare against, so both sides must use these same constants. getInstance returns the
 * one shared instance. ANAdsPreview, for example, observes this bus and reacts only to
 * PURCHASE_PREMIUM.
 */
package com.fenvitor.player.library.ui.engine.views;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Simple event bus for listening to simple action events from different sources
 */
public class GeneralActionBus extends EventBus<String>{

    /* Predefined actions */
    public static final String OPEN_LEFT_MENU = "open_left_menu";
    public static final String CLOSE_LEFT_MENU = "close_left_menu";
    public static final String HIDE_SWIPE_ICON = "hide_swipe_icon";
    public static final String SHOW_SWIPE_ICON = "show_swipe_icon";
    public static final String ROTATE_SWIPE_ICON_DOWN = "rotate_swipe_icon_down";
    public static final String ROTATE_SWIPE_ICON_UP = "rotate_swipe_icon_up";
    public static final String PURCHASE_PREMIUM = "purchase_premium";

    /**
     * Listeners match actions by string value in switch statements, so changing a value changes
     * which listeners react to it.
     */
    public static final String PLAYER_SCROLL_UP = "scroll_up";
    public static final String PLAYER_SCROLL_DOWN = "scroll_down";

    public static final String PLAY_STREAM = "stream";
    public static final String OPEN_URL = "open_url";
    public static final String CALL_TO_LISTEN = "ctl";
    public static final String SHOW_HOME = "show_home";
    public static final String USER_REWARD = "user_reward";
    public static final String HIDE_PLAYER = "hide_player";
    public static final String SHOW_PLAYER = "show_player";
    public static final String SHOW_PAYWALL = "show_paywall";

    /**
     * Created eagerly when the class loads, so every caller of getInstance gets the same bus
     * without any locking.
     */
    private static final GeneralActionBus instance = new GeneralActionBus();
    public static GeneralActionBus getInstance() {
        return instance;
    }
}
