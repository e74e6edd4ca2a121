package com.fenvitor.playerlibrary.model;

/**
 * Has no fields of its own. The JSON type name "AerServBannerConfig" alone selects this provider.
 */
public class AerServBannerConfig extends BannerAdConfig {
}
