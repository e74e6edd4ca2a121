/*
 * Holds the application configuration as Jackson reads it: its name, stations, localizations, how
 * the station selector is shown, autoplay, purchase package ids, ad settings, menu look and
 * external ids and links. Reference values stay null when absent. Primitive fields keep their
 * defaults, false or 0.
 */
package com.fenvitor.playerlibrary.model;

import java.util.List;

/**
 * The application configuration. Colours are "#RRGGBB" or "#AARRGGBB" text; times are in seconds.
 */
public class Application {
    private String name;
    private List<Station> stations;
    private List<Localization> localizations;
    private StationSelectorEnum stationSelector;
    private boolean autoplay;
    private String premiumPackageId;
    private String buyTimePackageId;
    /**
     * An Integer, so a missing value stays null rather than reading as a delay of 0 seconds.
     */
    private Integer interstitialOnPlayDelay;
    /**
     * Reads as 0 when the JSON leaves it out.
     */
    private int adLogLevel;
    /**
     * Text such as "#FF0000" or "#80FF0000", which callers must parse into a colour.
     */
    private String menuBackgroundColor;
    private String menuFavColor;
    private String menuHeaderImageUrl;
    private String menuHeaderTargetUrl;
    private String appRateUrl;
    private String youtubeApiKey;
    private boolean pixalateEnabled;
    private String admobAppId;
    private String aerServAppId;

    public String getName() {
        return name;
    }

    public List<Station> getStations() {
        return stations;
    }

    public List<Localization> getLocalizations() {
        return localizations;
    }

    public StationSelectorEnum getStationSelector() {
        return stationSelector;
    }

    /**
     * The getter name gives the JSON property "autoplay"; false when absent.
     */
    public boolean getAutoplay() {
        return autoplay;
    }

    public String getPremiumPackageId() {
        return premiumPackageId;
    }

    public String getBuyTimePackageId() {
        return buyTimePackageId;
    }

    public Integer getInterstitialOnPlayDelay() {
        return interstitialOnPlayDelay;
    }

    public int getAdLogLevel() {
        return adLogLevel;
    }

    public String getMenuBackgroundColor() {
        return menuBackgroundColor;
    }

    public String getMenuFavColor() {
        return menuFavColor;
    }

    public String getMenuHeaderImageUrl() {
        return menuHeaderImageUrl;
    }

    public String getMenuHeaderTargetUrl() {
        return menuHeaderTargetUrl;
    }

    public String getAppRateUrl() {
        return appRateUrl;
    }

    public String getYoutubeApiKey() {
        return youtubeApiKey;
    }

    public boolean getPixalateEnabled() {
        return pixalateEnabled;
    }

    public String getAdmobAppId() {
        return admobAppId;
    }

    public String getAerServAppId() {
        return aerServAppId;
    }

    /**
     * How stations are offered for selection; a JSON value outside these names is not a valid
     * constant.
     */
    public enum StationSelectorEnum {
        LEFTMENU, TOPMENU, DIRECTORY
    }
}
