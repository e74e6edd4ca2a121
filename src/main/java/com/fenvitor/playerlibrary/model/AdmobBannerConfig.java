/*
 * Admob banner placement; adds nothing to BannerAdConfig.
 */
package com.fenvitor.playerlibrary.model;

public class AdmobBannerConfig extends BannerAdConfig {
}
