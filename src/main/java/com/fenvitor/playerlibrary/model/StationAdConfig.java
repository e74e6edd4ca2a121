package com.fenvitor.playerlibrary.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ads of a station: station-wide, per layout ad view id, per channel id and per stream id.
 */
public class StationAdConfig {
    private List<AdvertisingConfig> stationAds = new ArrayList<>();
    private Map<String, AdvertisingConfig> viewAds = new HashMap<>();
    private Map<String, List<AdvertisingConfig>> channelAds = new HashMap<>();
    private Map<String, List<AdvertisingConfig>> streamAds = new HashMap<>();
    private Map<String, String> dfpKeyTags;

    public List<AdvertisingConfig> getStationAds() {
        return stationAds;
    }

    public void setStationAds(List<AdvertisingConfig> stationAds) {
        this.stationAds = stationAds;
    }

    public Map<String, AdvertisingConfig> getViewAds() {
        return viewAds;
    }

    public void setViewAds(Map<String, AdvertisingConfig> viewAds) {
        this.viewAds = viewAds;
    }

    public Map<String, List<AdvertisingConfig>> getChannelAds() {
        return channelAds;
    }

    public void setChannelAds(Map<String, List<AdvertisingConfig>> channelAds) {
        this.channelAds = channelAds;
    }

    public Map<String, List<AdvertisingConfig>> getStreamAds() {
        return streamAds;
    }

    public void setStreamAds(Map<String, List<AdvertisingConfig>> streamAds) {
        this.streamAds = streamAds;
    }

    public Map<String, String> getDfpKeyTags() {
        return dfpKeyTags;
    }

    public void setDfpKeyTags(Map<String, String> dfpKeyTags) {
        this.dfpKeyTags = dfpKeyTags;
    }
}
