/*
 * Admob interstitial placement; adds nothing to TriggeredAdConfig.
 */
package com.fenvitor.playerlibrary.model;

public class AdmobInterstitialConfig extends TriggeredAdConfig {
}
