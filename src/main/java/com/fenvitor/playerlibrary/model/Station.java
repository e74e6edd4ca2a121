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

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public StationImages getImages() {
        return images;
    }

    public void setImages(StationImages images) {
        this.images = images;
    }

    public static class StationImages {
        private String logo;
        private String poster;

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getPoster() {
            return poster;
        }

        public void setPoster(String poster) {
            this.poster = poster;
        }
    }
}
