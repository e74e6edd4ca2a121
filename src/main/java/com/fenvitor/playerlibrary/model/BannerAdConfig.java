package com.fenvitor.playerlibrary.model;

public abstract class BannerAdConfig extends LayoutAdConfig {
    private SizeEnum size;

    public SizeEnum getSize() {
        return size;
    }

    public void setSize(SizeEnum size) {
        this.size = size;
    }
}
