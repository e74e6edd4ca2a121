package com.fenvitor.playerlibrary.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen ad played on the listed triggers. Rate and free time are in seconds.
 */
public abstract class TriggeredAdConfig extends AdvertisingConfig {
    /**
     * Starts as an empty list, so with no triggers given a loop over it runs zero times.
     */
    private List<TriggersEnum> triggers = new ArrayList<>();
    /**
     * Boxed, so rate and free time may be null; unboxing a null one throws NullPointerException.
     */
    private Integer rate;
    private Integer freeTime;
    private String companionAd;

    public List<TriggersEnum> getTriggers() {
        return triggers;
    }

    public Integer getRate() {
        return rate;
    }

    public Integer getFreeTime() {
        return freeTime;
    }

    public String getCompanionAd() {
        return companionAd;
    }

    public enum TriggersEnum {
        PLAY, PAUSE, NAVIGATION, SELECT_STATION, STREAM_END
    }
}
