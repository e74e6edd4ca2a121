/*
 * An Instreamatic interstitial config that only inherits triggers, rate, free time and companion
 * ad.
 */
package com.fenvitor.playerlibrary.model;

public class InstreamaticInterstitialConfig extends TriggeredAdConfig {
}
