/*
 * A schedule entry with show and episode texts, an image, start and end times, and the ids of its
 * channel and stream plus the stream itself.
 */
package com.fenvitor.playerlibrary.model;

import java.util.Date;

/**
 * A show in the station schedule. A past show can be replayed when it names a stream.
 */
public class ProgramSchedule {
    private String showTitle;
    private String episodeTitle;
    private String episodeSubtitle;
    private String imageURL;
    private Date startTime;
    private Date endTime;
    private String channelId;
    /**
     * This id and the stream below are separate fields, and nothing here keeps them in step;
     * either may be null.
     */
    private String streamId;
    private Stream stream;

    public String getShowTitle() {
        return showTitle;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public String getEpisodeSubtitle() {
        return episodeSubtitle;
    }

    public String getImageURL() {
        return imageURL;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getStreamId() {
        return streamId;
    }

    public Stream getStream() {
        return stream;
    }
}
