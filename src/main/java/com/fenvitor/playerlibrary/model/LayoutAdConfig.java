/*
 * Base of the ad configs placed in a layout, each with a placement of player or program list.
 */
package com.fenvitor.playerlibrary.model;

/**
 * An ad shown inside the layout.
 */
public abstract class LayoutAdConfig extends AdvertisingConfig {
    /**
     * There is no setter, so this is filled only by field access and stays null until then.
     */
    private PlacementEnum placement;

    public PlacementEnum getPlacement() {
        return placement;
    }

    public enum SizeEnum {
        SMALL, MEDIUM, LARGE
    }

    public enum PlacementEnum {
        PLAYER, PROGRAM_LIST
    }
}
