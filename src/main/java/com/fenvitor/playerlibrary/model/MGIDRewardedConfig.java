/*
 * An MGID rewarded config that adds no fields to AdvertisingConfig.
 */
package com.fenvitor.playerlibrary.model;

public class MGIDRewardedConfig extends AdvertisingConfig {
}
