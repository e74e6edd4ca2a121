/*
 * A listening limit on one resource, with what happens when it is reached (warn or restrict), the
 * period it counts over and the minutes available. It also lists the actions a user can take about
 * the limit. onlyOnPlay is false when the JSON leaves it out.
 */
package com.fenvitor.playerlibrary.model;

import java.util.List;

/**
 * A listening limit on a resource ("live", a stream id or a channel id). Times are in minutes.
 */
public class ApplicationRestriction {
    private String resourceId;
    private ActionEnum action;
    private PeriodEnum period;
    /**
     * Minutes per period; null when absent, separate from 0.
     */
    private Integer availableTime;
    private boolean onlyOnPlay;
    private List<ApplicationRestrictionUserAction> userActions;

    public String getResourceId() {
        return resourceId;
    }

    public ActionEnum getAction() {
        return action;
    }

    public PeriodEnum getPeriod() {
        return period;
    }

    public Integer getAvailableTime() {
        return availableTime;
    }

    public boolean getOnlyOnPlay() {
        return onlyOnPlay;
    }

    public List<ApplicationRestrictionUserAction> getUserActions() {
        return userActions;
    }

    public enum ActionEnum {
        WARN, RESTRICT
    }

    public enum PeriodEnum {
        DAY, WEEK, MONTH
    }
}
