/*
 * A Mopub native config that adds no fields to AdvertisingConfig.
 */
package com.fenvitor.playerlibrary.model;

public class MopubNativeConfig extends AdvertisingConfig {
}
