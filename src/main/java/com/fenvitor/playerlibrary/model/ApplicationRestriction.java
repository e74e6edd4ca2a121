package com.fenvitor.playerlibrary.model;

import java.util.List;

/**
 * A listening limit on a resource ("live", a stream id or a channel id). Times are in minutes.
 */
public class ApplicationRestriction {
    private String resourceId;
    private ActionEnum action;
    private PeriodEnum period;
    private Integer availableTime;
    private boolean onlyOnPlay;
    private List<ApplicationRestrictionUserAction> userActions;

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public ActionEnum getAction() {
        return action;
    }

    public void setAction(ActionEnum action) {
        this.action = action;
    }

    public PeriodEnum getPeriod() {
        return period;
    }

    public void setPeriod(PeriodEnum period) {
        this.period = period;
    }

    public Integer getAvailableTime() {
        return availableTime;
    }

    public void setAvailableTime(Integer availableTime) {
        this.availableTime = availableTime;
    }

    public boolean getOnlyOnPlay() {
        return onlyOnPlay;
    }

    public void setOnlyOnPlay(boolean onlyOnPlay) {
        this.onlyOnPlay = onlyOnPlay;
    }

    public List<ApplicationRestrictionUserAction> getUserActions() {
        return userActions;
    }

    public void setUserActions(List<ApplicationRestrictionUserAction> userActions) {
        this.userActions = userActions;
    }

    public enum ActionEnum {
        WARN, RESTRICT
    }

    public enum PeriodEnum {
        DAY, WEEK, MONTH
    }
}
