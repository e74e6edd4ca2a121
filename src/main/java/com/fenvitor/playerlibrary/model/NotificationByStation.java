package com.fenvitor.playerlibrary.model;

/**
 * The notification setting of the user for one station.
 */
public class NotificationByStation {
}
