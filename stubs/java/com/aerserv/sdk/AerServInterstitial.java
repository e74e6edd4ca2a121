// Stand-in for the AerServ SDK, which no package registry serves: a full-screen placement. With
// preload set, building one requests an ad; without it, show() requests the ad and shows it on
// arrival. There is no ad source, so every request ends in AD_FAILED (no fill) and nothing opens.
package com.aerserv.sdk;

public class AerServInterstitial {
    private final AerServConfig config;

    public AerServInterstitial(AerServConfig config) {
        this.config = config;
        if (config.isPreload()) {
            config.postNoFill(this);
        }
    }

    public void show() {
        if (!config.isPreload()) {
            config.postNoFill(this);
        }
    }

    /**
     * Drops a pending answer, so a killed placement reports nothing.
     */
    public void kill() {
        config.cancel(this);
    }
}
