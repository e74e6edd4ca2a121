package com.fenvitor.playerlibrary.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen ad played on the listed triggers. Rate and free time are in seconds.
 */
public abstract class TriggeredAdConfig extends AdvertisingConfig {
    private List<TriggersEnum> triggers = new ArrayList<>();
    private Integer rate;
    private Integer freeTime;
    private String companionAd;

    public List<TriggersEnum> getTriggers() {
        return triggers;
    }

    public void setTriggers(List<TriggersEnum> triggers) {
        this.triggers = triggers;
    }

    public Integer getRate() {
        return rate;
    }

    public void setRate(Integer rate) {
        this.rate = rate;
    }

    public Integer getFreeTime() {
        return freeTime;
    }

    public void setFreeTime(Integer freeTime) {
        this.freeTime = freeTime;
    }

    public String getCompanionAd() {
        return companionAd;
    }

    public void setCompanionAd(String companionAd) {
        this.companionAd = companionAd;
    }

    public enum TriggersEnum {
        PLAY, PAUSE, NAVIGATION, SELECT_STATION, STREAM_END
    }
}
