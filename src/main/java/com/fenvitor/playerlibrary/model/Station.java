/*
 * A station with an id, a name and a nested holder for its logo and poster image references.
 */
package com.fenvitor.playerlibrary.model;

/**
 * A radio station of the application.
 */
public class Station {
    private String id;
    private String name;
    private StationImages images;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public StationImages getImages() {
        return images;
    }

    /**
     * Static nested, so it can be read on its own; images itself is null when it was not set.
     */
    public static class StationImages {
        private String logo;
        private String poster;

        public String getLogo() {
            return logo;
        }

        public String getPoster() {
            return poster;
        }
    }
}
