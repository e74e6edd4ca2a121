/*
 * A Mopub interstitial config that only inherits triggers, rate, free time and companion ad.
 */
package com.fenvitor.playerlibrary.model;

public class MopubInterstitialConfig extends TriggeredAdConfig {
}
