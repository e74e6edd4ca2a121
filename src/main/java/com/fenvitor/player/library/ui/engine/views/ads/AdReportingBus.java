/*
 * Shared singleton bus that carries AdReportingEvent values, each naming an ad config and the
 * screen it was reported from.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import com.fenvitor.player.library.managers.EventBus;

public class AdReportingBus extends EventBus<AdReportingEvent> {
    private static final AdReportingBus instance = new AdReportingBus();
    public static AdReportingBus getInstance() {
        return instance;
    }
}
