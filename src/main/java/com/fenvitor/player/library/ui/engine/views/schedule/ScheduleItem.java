/*
 * Wraps one ProgramSchedule with the expanded flag that ExpandableItem exposes, plus a station id
 * and card colours set after construction. Only the schedule and the expanded state come through
 * the constructor. The other fields keep their defaults until their setters run: null for the
 * station id, and 0 for each colour, which is fully transparent.
 */
package com.fenvitor.player.library.ui.engine.views.schedule;

import com.fenvitor.player.library.ui.engine.views.programs.ExpandableItem;
import com.fenvitor.playerlibrary.model.ProgramSchedule;

/**
 * A schedule row: the show, its station and the card colours.
 */
public class ScheduleItem implements ExpandableItem {
    private final ProgramSchedule programSchedule;
    /**
     * Mutable so a list can open and close the row in place through setExpanded.
     */
    private boolean expanded;
    /**
     * Null until setStationId is called.
     */
    private String stationId;
    private int cardBackgroundColor;
    private int titleTextColor;
    private int descriptionTextColor;
    private int headerBackgroundColor;
    private int headerTextColor;

    public ScheduleItem(ProgramSchedule programSchedule, boolean expanded) {
        this.programSchedule = programSchedule;
        this.expanded = expanded;
    }

    public ProgramSchedule getProgramSchedule() {
        return programSchedule;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public int getCardBackgroundColor() {
        return cardBackgroundColor;
    }

    public void setCardBackgroundColor(int cardBackgroundColor) {
        this.cardBackgroundColor = cardBackgroundColor;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public void setDescriptionTextColor(int descriptionTextColor) {
        this.descriptionTextColor = descriptionTextColor;
    }

    public int getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public void setHeaderBackgroundColor(int headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
    }

    public int getHeaderTextColor() {
        return headerTextColor;
    }

    public void setHeaderTextColor(int headerTextColor) {
        this.headerTextColor = headerTextColor;
    }
}
