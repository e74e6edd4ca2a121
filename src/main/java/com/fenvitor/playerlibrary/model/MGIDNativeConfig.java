/*
 * An MGID native config that adds no fields to AdvertisingConfig.
 */
package com.fenvitor.playerlibrary.model;

public class MGIDNativeConfig extends AdvertisingConfig {
}
