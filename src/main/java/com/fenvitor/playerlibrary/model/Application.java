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
    private Integer interstitialOnPlayDelay;
    private int adLogLevel;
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

    public void setName(String name) {
        this.name = name;
    }

    public List<Station> getStations() {
        return stations;
    }

    public void setStations(List<Station> stations) {
        this.stations = stations;
    }

    public List<Localization> getLocalizations() {
        return localizations;
    }

    public void setLocalizations(List<Localization> localizations) {
        this.localizations = localizations;
    }

    public StationSelectorEnum getStationSelector() {
        return stationSelector;
    }

    public void setStationSelector(StationSelectorEnum stationSelector) {
        this.stationSelector = stationSelector;
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public String getPremiumPackageId() {
        return premiumPackageId;
    }

    public void setPremiumPackageId(String premiumPackageId) {
        this.premiumPackageId = premiumPackageId;
    }

    public String getBuyTimePackageId() {
        return buyTimePackageId;
    }

    public void setBuyTimePackageId(String buyTimePackageId) {
        this.buyTimePackageId = buyTimePackageId;
    }

    public Integer getInterstitialOnPlayDelay() {
        return interstitialOnPlayDelay;
    }

    public void setInterstitialOnPlayDelay(Integer interstitialOnPlayDelay) {
        this.interstitialOnPlayDelay = interstitialOnPlayDelay;
    }

    public int getAdLogLevel() {
        return adLogLevel;
    }

    public void setAdLogLevel(int adLogLevel) {
        this.adLogLevel = adLogLevel;
    }

    public String getMenuBackgroundColor() {
        return menuBackgroundColor;
    }

    public void setMenuBackgroundColor(String menuBackgroundColor) {
        this.menuBackgroundColor = menuBackgroundColor;
    }

    public String getMenuFavColor() {
        return menuFavColor;
    }

    public void setMenuFavColor(String menuFavColor) {
        this.menuFavColor = menuFavColor;
    }

    public String getMenuHeaderImageUrl() {
        return menuHeaderImageUrl;
    }

    public void setMenuHeaderImageUrl(String menuHeaderImageUrl) {
        this.menuHeaderImageUrl = menuHeaderImageUrl;
    }

    public String getMenuHeaderTargetUrl() {
        return menuHeaderTargetUrl;
    }

    public void setMenuHeaderTargetUrl(String menuHeaderTargetUrl) {
        this.menuHeaderTargetUrl = menuHeaderTargetUrl;
    }

    public String getAppRateUrl() {
        return appRateUrl;
    }

    public void setAppRateUrl(String appRateUrl) {
        this.appRateUrl = appRateUrl;
    }

    public String getYoutubeApiKey() {
        return youtubeApiKey;
    }

    public void setYoutubeApiKey(String youtubeApiKey) {
        this.youtubeApiKey = youtubeApiKey;
    }

    public boolean getPixalateEnabled() {
        return pixalateEnabled;
    }

    public void setPixalateEnabled(boolean pixalateEnabled) {
        this.pixalateEnabled = pixalateEnabled;
    }

    public String getAdmobAppId() {
        return admobAppId;
    }

    public void setAdmobAppId(String admobAppId) {
        this.admobAppId = admobAppId;
    }

    public String getAerServAppId() {
        return aerServAppId;
    }

    public void setAerServAppId(String aerServAppId) {
        this.aerServAppId = aerServAppId;
    }

    public enum StationSelectorEnum {
        LEFTMENU, TOPMENU, DIRECTORY
    }
}
