// Stand-in for the AerServ SDK, which no package registry serves: the events a placement reports.
package com.aerserv.sdk;

public enum AerServEvent {
    AD_LOADED,
    AD_IMPRESSION,
    AD_CLICKED,
    AD_FAILED,
    AD_COMPLETED,
    AD_DISMISSED,
    PRELOAD_READY,
    VC_READY,
    VC_REWARDED
}
