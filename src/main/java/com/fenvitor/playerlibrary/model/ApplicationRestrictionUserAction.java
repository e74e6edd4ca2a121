package com.fenvitor.playerlibrary.model;

/**
 * What the user can do about a restriction; the rewarded time is in minutes.
 */
public class ApplicationRestrictionUserAction {
    private TypeEnum type;
    private Integer rewardedTime;

    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    public Integer getRewardedTime() {
        return rewardedTime;
    }

    public void setRewardedTime(Integer rewardedTime) {
        this.rewardedTime = rewardedTime;
    }

    public enum TypeEnum {
        BUYTIME, REWARDEDAD, SUBSCRIPTION
    }
}
