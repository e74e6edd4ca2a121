package com.fenvitor.playerlibrary.model;

/**
 * The ad unit is the VAST ad-tag URL.
 */
public class DFPVastConfig extends EmbeddedAdConfig {
}
