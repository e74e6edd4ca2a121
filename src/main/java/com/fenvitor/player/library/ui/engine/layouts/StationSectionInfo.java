/*
 * Extends the plain header element with a station id and image, so a selector row that is an
 * instance of this class is a station rather than a header.
 */
package com.fenvitor.player.library.ui.engine.layouts;

/**
 * A station row of the station section selector.
 */
public class StationSectionInfo extends StationSectionElement {
    private final String id;
    private final String image;

    public StationSectionInfo(String name, String id, String image) {
        super(name);
        this.id = id;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }
}
