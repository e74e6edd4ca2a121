package com.fenvitor.playerlibrary.model;

/**
 * What the user can do about a restriction; the rewarded time is in minutes.
 */
public class ApplicationRestrictionUserAction {
    private TypeEnum type;
    /**
     * In minutes. Null when the JSON omits it.
     */
    private Integer rewardedTime;

    public TypeEnum getType() {
        return type;
    }

    public Integer getRewardedTime() {
        return rewardedTime;
    }

    public enum TypeEnum {
        BUYTIME, REWARDEDAD, SUBSCRIPTION
    }
}
