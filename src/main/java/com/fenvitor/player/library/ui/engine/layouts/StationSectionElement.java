package com.fenvitor.player.library.ui.engine.layouts;

/**
 * A row of the station section selector; a plain element is a section header.
 */
public class StationSectionElement {
    /**
     * Header text for a plain element; the station name for a StationSectionInfo.
     */
    private final String name;

    public StationSectionElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
