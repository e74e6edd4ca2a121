/*
 * AdsWizz interstitial placement; adds nothing to TriggeredAdConfig.
 */
package com.fenvitor.playerlibrary.model;

public class AdsWizzInterstitialConfig extends TriggeredAdConfig {
}
