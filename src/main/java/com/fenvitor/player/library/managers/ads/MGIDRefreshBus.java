/*
 * Holds one eagerly created Boolean event bus whose events make every subscribed MGID banner
 * attempt a refresh.
 */
package com.fenvitor.player.library.managers.ads;

import com.fenvitor.player.library.managers.EventBus;

/*
* Event bus for refresh mgid banner
* */
public class MGIDRefreshBus extends EventBus<Boolean> {

    private static final MGIDRefreshBus instance = new MGIDRefreshBus();

    public static MGIDRefreshBus getInstance() {
        return instance;
    }

}
