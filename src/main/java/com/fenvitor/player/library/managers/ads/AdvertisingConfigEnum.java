package com.fenvitor.player.library.managers.ads;

/**
 * Just to mimic polymorphysm with enums
 */
 enum AdvertisingConfigEnum {
    AdmobBannerConfig,
    FacebookBannerConfig,
    MopubBannerConfig,
    DFPBannerConfig,
    AerServBannerConfig,
    MGIDBannerConfig
}
