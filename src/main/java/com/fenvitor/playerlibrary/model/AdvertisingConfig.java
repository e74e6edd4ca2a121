/*
 * Base of the ad placement configs that Jackson reads polymorphically. The "type" property of each
 * JSON object selects the concrete class from the list below, and that class carries the provider
 * and the ad format. The shared fields give the placement id, the provider ad unit, a switch to
 * turn the placement off and targeting keywords. Subclasses add format fields, for example a
 * banner size.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

/**
 * An ad placement of one provider. The JSON property "type" names the concrete class by its simple
 * name; the ads code dispatches on that class name, so the concrete classes are never subclassed.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        // Each type name equals the class's simple name, so a new config class must be added to
        // this list under its exact name, or Jackson cannot resolve that type id when reading.
        @JsonSubTypes.Type(value = AdmobBannerConfig.class, name = "AdmobBannerConfig"),
        @JsonSubTypes.Type(value = FacebookBannerConfig.class, name = "FacebookBannerConfig"),
        @JsonSubTypes.Type(value = MopubBannerConfig.class, name = "MopubBannerConfig"),
        @JsonSubTypes.Type(value = DFPBannerConfig.class, name = "DFPBannerConfig"),
        @JsonSubTypes.Type(value = AerServBannerConfig.class, name = "AerServBannerConfig"),
        @JsonSubTypes.Type(value = MGIDBannerConfig.class, name = "MGIDBannerConfig"),
        @JsonSubTypes.Type(value = AdmobInterstitialConfig.class, name = "AdmobInterstitialConfig"),
        @JsonSubTypes.Type(value = FacebookInterstitialConfig.class, name = "FacebookInterstitialConfig"),
        @JsonSubTypes.Type(value = MopubInterstitialConfig.class, name = "MopubInterstitialConfig"),
        @JsonSubTypes.Type(value = AerServInterstitialConfig.class, name = "AerServInterstitialConfig"),
        @JsonSubTypes.Type(value = DFPInterstitialConfig.class, name = "DFPInterstitialConfig"),
        @JsonSubTypes.Type(value = InstreamaticInterstitialConfig.class, name = "InstreamaticInterstitialConfig"),
        @JsonSubTypes.Type(value = AdsWizzInterstitialConfig.class, name = "AdsWizzInterstitialConfig"),
        @JsonSubTypes.Type(value = AdmobRewardedConfig.class, name = "AdmobRewardedConfig"),
        @JsonSubTypes.Type(value = FacebookRewardedConfig.class, name = "FacebookRewardedConfig"),
        @JsonSubTypes.Type(value = AerServRewardedConfig.class, name = "AerServRewardedConfig"),
        @JsonSubTypes.Type(value = DFPVastConfig.class, name = "DFPVastConfig"),
        @JsonSubTypes.Type(value = MGIDInterstitialConfig.class, name = "MGIDInterstitialConfig"),
        @JsonSubTypes.Type(value = MGIDRewardedConfig.class, name = "MGIDRewardedConfig"),
        @JsonSubTypes.Type(value = MGIDNativeConfig.class, name = "MGIDNativeConfig"),
        @JsonSubTypes.Type(value = MopubNativeConfig.class, name = "MopubNativeConfig")
})
public abstract class AdvertisingConfig {
    private String id;
    private String adUnit;
    // A Boolean wrapper, so it is null when the JSON omits it, separate from false.
    private Boolean disableAds;
    // Null when the JSON has no keywords.
    private List<String> keywords;

    public String getId() {
        return id;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public Boolean getDisableAds() {
        return disableAds;
    }

    public List<String> getKeywords() {
        return keywords;
    }
}
