/*
 * Holds an album's display name and a mutable list of its images; getImages returns that same
 * list, so callers fill the album in place.
 */
package com.fenvitor.player.library.ui.engine.views.reporter;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of device photos.
 */
public class Album {
    private final String name;
    private final List<Image> images = new ArrayList<>();

    public Album(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Image> getImages() {
        return images;
    }
}
