/*
 * Marks a banner ad config as Mopub; it adds nothing to BannerAdConfig.
 */
package com.fenvitor.playerlibrary.model;

public class MopubBannerConfig extends BannerAdConfig {
}
