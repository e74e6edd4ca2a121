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

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
