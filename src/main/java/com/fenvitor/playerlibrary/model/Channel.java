/*
 * Describes a station's program with its streams as Jackson reads it. Its setters also let code
 * build or change a channel. The streams list is the parent side of a Jackson managed reference.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.List;

/**
 * A program of a station with its streams.
 */
public class Channel {
    private String id;
    private String name;
    private String description;
    private String image;
    private boolean premiumContent;
    @JsonManagedReference
    private List<Stream> streams;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * False when the JSON omits premiumContent.
     */
    public boolean getPremiumContent() {
        return premiumContent;
    }

    public void setPremiumContent(boolean premiumContent) {
        this.premiumContent = premiumContent;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    /**
     * Replaces the list as given; it is not copied here.
     */
    public void setStreams(List<Stream> streams) {
        this.streams = streams;
    }
}
