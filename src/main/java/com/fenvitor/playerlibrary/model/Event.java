package com.fenvitor.playerlibrary.model;

/**
 * Names shared by the analytics events, the app-state header and the ad reports.
 */
public class Event {
    public enum ApplicationStateEnum {
        FOREGROUND, BACKGROUND
    }

    public enum NameEnum {
        PURCHASE_CANCEL, PURCHASE_PREMIUM, PURCHASE_RESULT_OK, PURCHASE_RESULT_CANCELED, PURCHASE_RESULT_FAILED
    }

    /**
     * The screens an event can name; a screen outside these three has no value here.
     */
    public enum ScreenEnum {
        LIST, PLAYER, PREVIEW
    }
}
