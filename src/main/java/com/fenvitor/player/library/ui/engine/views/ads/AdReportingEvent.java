/*
 * Mutable value object that pairs an ad config id with the screen where an ad report started, for
 * sending over AdReportingBus. Either field can be replaced after construction through its setter.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import com.fenvitor.playerlibrary.model.Event;

public class AdReportingEvent {

    private Event.ScreenEnum screen;
    private String adConfigId;
    public AdReportingEvent(String adConfigId, Event.ScreenEnum screen){
        this.adConfigId = adConfigId;
        this.screen = screen;
    }

    public Event.ScreenEnum getScreen() {
        return this.screen;
    }

    public void setScreen(Event.ScreenEnum screen) {
        this.screen = screen;
    }

    public String getAdConfigId() {
        return this.adConfigId;
    }

    public void setAdConfigId(String adConfigId) {
        this.adConfigId = adConfigId;
    }
}
