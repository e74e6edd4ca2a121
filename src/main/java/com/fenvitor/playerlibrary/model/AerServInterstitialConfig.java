package com.fenvitor.playerlibrary.model;

/**
 * Has no fields of its own. The JSON type name "AerServInterstitialConfig" alone selects this
 * provider.
 */
public class AerServInterstitialConfig extends TriggeredAdConfig {
}
