/*
 * A playable entry with plain getters and setters, except urlAdFull, which is read-only. The
 * channel field is a Jackson back reference: Jackson sets it from the enclosing Channel during
 * reading and leaves it out on writing, which avoids an endless Channel to Stream to Channel
 * cycle.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;

import java.util.Date;

/**
 * A playable entry: a live stream, a podcast episode or a video. Its channel is set from the
 * enclosing channel when it is read as part of a Channel, and is not written to JSON.
 */
public class Stream {
    private String id;
    private String name;
    private String url;
    private String image;
    private boolean live;
    private Date creationTime;
    /**
     * A Long, so null means no duration is known.
     */
    private Long duration;
    private TypeEnum type;
    private String urlAdFull;
    @JsonBackReference
    private Channel channel;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Named get rather than is, although the type is the primitive boolean; it still maps to a
     * property named live.
     */
    public boolean getLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    /**
     * There is no setter, so it is set only by field access.
     */
    public String getUrlAdFull() {
        return urlAdFull;
    }

    public Channel getChannel() {
        return channel;
    }

    /**
     * For a Stream built outside a Channel this is the only way the channel gets set; otherwise it
     * stays null.
     */
    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public enum TypeEnum {
        YOUTUBE, MP4, MPG, OPUS, VORBIS, DAILYMOTION
    }
}
