/*
 * Groups the ads of one station by scope: a station-wide list, one config per view key, and lists
 * keyed by channel id and by stream id, plus a map of DFP key tags. The getters return the fields
 * themselves, so changes made through them change this object.
 */
package com.fenvitor.playerlibrary.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ads of a station: station-wide, per layout ad view id, per channel id and per stream id.
 */
public class StationAdConfig {
    /**
     * These four start empty, so input without them gives empty collections rather than null.
     */
    private List<AdvertisingConfig> stationAds = new ArrayList<>();
    /**
     * Only one config per view key; the channel and stream maps hold a list per key.
     */
    private Map<String, AdvertisingConfig> viewAds = new HashMap<>();
    private Map<String, List<AdvertisingConfig>> channelAds = new HashMap<>();
    private Map<String, List<AdvertisingConfig>> streamAds = new HashMap<>();
    /**
     * Has no default and stays null when it was not set.
     */
    private Map<String, String> dfpKeyTags;

    public List<AdvertisingConfig> getStationAds() {
        return stationAds;
    }

    public Map<String, AdvertisingConfig> getViewAds() {
        return viewAds;
    }

    public Map<String, List<AdvertisingConfig>> getChannelAds() {
        return channelAds;
    }

    public Map<String, List<AdvertisingConfig>> getStreamAds() {
        return streamAds;
    }

    public Map<String, String> getDfpKeyTags() {
        return dfpKeyTags;
    }
}
