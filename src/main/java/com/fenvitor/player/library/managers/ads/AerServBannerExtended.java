package com.fenvitor.player.library.managers.ads;

import android.content.Context;

import com.aerserv.sdk.AerServBanner;

/**
 * AerServ banner that remembers its ad unit, so AdsManager can find, pause, resume and remove
 * banners by unit.
 */
public class AerServBannerExtended extends AerServBanner {

    /**
     * Fixed at construction, so a banner's unit never changes while AdsManager looks it up.
     */
    private final String adUnitId;

    public AerServBannerExtended(Context context, String adUnitId) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
