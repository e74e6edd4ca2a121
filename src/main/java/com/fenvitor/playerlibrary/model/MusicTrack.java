/*
 * Holds a track as getter-only properties: its text fields, an image, a duration, tags, and an
 * optional nested YoutubeVideo with its own id, name, description and image. There are no setters,
 * so every value comes from field access and a field left unset stays null.
 */
package com.fenvitor.playerlibrary.model;

import java.util.List;

/**
 * A music track played on a stream. The duration is in seconds; the description is HTML.
 */
public class MusicTrack {
    private String id;
    private String name;
    private String artist;
    private String album;
    private String description;
    private String image;
    /**
     * Integer rather than int, so an absent duration reads as null, not 0; callers must check
     * before unboxing.
     */
    private Integer duration;
    private List<String> tags;
    /**
     * Null when no video was given.
     */
    private YoutubeVideo youtubeVideo;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public Integer getDuration() {
        return duration;
    }

    public List<String> getTags() {
        return tags;
    }

    public YoutubeVideo getYoutubeVideo() {
        return youtubeVideo;
    }

    /**
     * Static nested class, so it can be built without a MusicTrack instance.
     */
    public static class YoutubeVideo {
        private String id;
        private String name;
        private String description;
        private String image;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getImage() {
            return image;
        }
    }
}
