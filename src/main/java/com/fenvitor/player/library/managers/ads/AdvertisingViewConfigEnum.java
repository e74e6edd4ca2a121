/*
 * Names of full-screen ad config classes; AdvertisingView.Builder maps a config to its view by the
 * config's simple class name.
 */
package com.fenvitor.player.library.managers.ads;

/**
 * Just to mimic polymorphysm with enums
 */


 enum AdvertisingViewConfigEnum {
    AdmobInterstitialConfig,
    FacebookInterstitialConfig,
    MopubInterstitialConfig,
    DFPInterstitialConfig,
    AerServInterstitialConfig,
    InstreamaticInterstitialConfig,
    AdsWizzInterstitialConfig,
    DFPVastConfig,
    AdmobRewardedConfig,
    FacebookRewardedConfig,
    AerServRewardedConfig
}
