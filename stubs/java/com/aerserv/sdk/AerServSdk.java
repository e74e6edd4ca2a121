// Stand-in for the AerServ SDK, which no package registry serves. It records the app id and the
// GDPR flag it is given; there is no ad source behind it, so every placement reports no fill.
package com.aerserv.sdk;

import android.app.Activity;
import android.content.Context;

public final class AerServSdk {
    private static final String SDK_VERSION = "stand-in";

    private static String siteId = "";
    private static boolean gdprConsent;

    private AerServSdk() {
    }

    /**
     * Keeps the app id; getSiteId() then reports the SDK as initialised.
     */
    public static void init(Activity activity, String appId) {
        siteId = appId != null ? appId : "";
    }

    public static void setGdprConsentFlag(Context context, boolean consent) {
        gdprConsent = consent;
    }

    /**
     * Empty until init() has run.
     */
    public static String getSiteId() {
        return siteId;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
