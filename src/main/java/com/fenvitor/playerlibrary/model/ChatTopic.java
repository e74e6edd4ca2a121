package com.fenvitor.playerlibrary.model;

import java.util.Date;

/**
 * The topic of the day of a station, open until its end date.
 */
public class ChatTopic {
    private String id;
    private String name;
    private Date endDate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored Date itself, not a copy, so a caller that changes it changes this topic.
     */
    public Date getEndDate() {
        return endDate;
    }
}
