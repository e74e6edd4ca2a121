/*
 * Marks a banner ad config as MGID; it adds nothing to BannerAdConfig.
 */
package com.fenvitor.playerlibrary.model;

public class MGIDBannerConfig extends BannerAdConfig {
}
