/*
 * Marks a banner ad config as Facebook; it adds nothing to BannerAdConfig.
 */
package com.fenvitor.playerlibrary.model;

public class FacebookBannerConfig extends BannerAdConfig {
}
