/*
 * Admob rewarded placement; adds nothing to TriggeredAdConfig.
 */
package com.fenvitor.playerlibrary.model;

public class AdmobRewardedConfig extends TriggeredAdConfig {
}
