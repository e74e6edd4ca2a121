/*
 * Marks a banner ad config as DFP; it adds nothing to BannerAdConfig.
 */
package com.fenvitor.playerlibrary.model;

public class DFPBannerConfig extends BannerAdConfig {
}
