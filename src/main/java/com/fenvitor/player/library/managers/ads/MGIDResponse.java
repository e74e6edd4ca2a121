/*
 * A plain Jackson bean: it is filled through the setters, and ignoreUnknown drops any other JSON
 * keys. A field that is missing from the JSON stays null.
 */
package com.fenvitor.player.library.managers.ads;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One teaser of an MGID feed answer (the answer is a JSON array of these).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MGIDResponse {
    /**
     * The JSON keys image, title, description and link map to these fields through the setter
     * names, so renaming a setter changes the key it reads.
     */
    private String image;
    private String title;
    private String description;
    private String link;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
