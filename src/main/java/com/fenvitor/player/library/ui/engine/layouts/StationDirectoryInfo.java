/*
 * Carries one station's display data for directory rows: id, name, logo URL, and favourite and
 * recent flags with timestamps. The adapters show getName, not the inherited text.
 */
package com.fenvitor.player.library.ui.engine.layouts;

class StationDirectoryInfo extends StationDirectoryElement {

    /**
     * Compared with the last station id on tap to choose between switching and closing.
     */
    private String id;
    private String name;
    /**
     * Chooses the active or plain favourite icon in the vertical list.
     */
    private boolean isFavourite;
    private boolean isRecent;
    private long recentTimestamp;
    private long favouriteTimestamp;
    /**
     * Logo URL; null or empty shows the launcher icon.
     */
    private String logo;

    StationDirectoryInfo(String text) {
        super(text);
    }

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

    boolean isFavourite() {
        return isFavourite;
    }

    void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    public boolean isRecent() {
        return isRecent;
    }

    void setRecent(boolean recent) {
        isRecent = recent;
    }

    public long getRecentTimestamp() {
        return recentTimestamp;
    }

    void setRecentTimestamp(long recentTimestamp) {
        this.recentTimestamp = recentTimestamp;
    }

    public long getFavouriteTimestamp() {
        return favouriteTimestamp;
    }

    void setFavouriteTimestamp(long favouriteTimestamp) {
        this.favouriteTimestamp = favouriteTimestamp;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
