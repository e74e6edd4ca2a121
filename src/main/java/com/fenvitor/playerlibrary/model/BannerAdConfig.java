/*
 * Banner placement that adds a size to LayoutAdConfig.
 */
package com.fenvitor.playerlibrary.model;

public abstract class BannerAdConfig extends LayoutAdConfig {
    private SizeEnum size;

    public SizeEnum getSize() {
        return size;
    }
}
