package com.fenvitor.playerlibrary.model;

/**
 * Has no fields of its own. The JSON type name "AerServRewardedConfig" alone selects this
 * provider.
 */
public class AerServRewardedConfig extends TriggeredAdConfig {
}
