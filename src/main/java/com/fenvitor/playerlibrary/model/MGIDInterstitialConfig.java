/*
 * An MGID interstitial config that adds no fields to AdvertisingConfig.
 */
package com.fenvitor.playerlibrary.model;

public class MGIDInterstitialConfig extends AdvertisingConfig {
}
