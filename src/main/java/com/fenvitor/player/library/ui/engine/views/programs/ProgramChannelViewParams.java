/*
 * Plain mutable holder for a programs list's display settings. Each field starts at Java's default
 * (null, 0 or false) until its setter runs, and each getter returns the last value stored.
 * ProgramListView fills one instance in its constructor and hands that same instance to the list's
 * adapter. A setter called later is therefore visible wherever that instance is read afterwards.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * Display settings of a programs list, read from its layout attributes by the list owner.
 */
public class ProgramChannelViewParams {
    /**
     * When non-null, ProgramListView.firstItems puts an ad row at the top of each list; null means
     * no ad row.
     */
    private String adViewId;
    private int mainTabPosition;
    /**
     * Background of each card and of its bottom-left icon, applied by ItemHolder.bind.
     */
    private int channelCardBackground;
    /**
     * Colour of the card's name, its channel name and the info texts that are not highlighted.
     */
    private int channelCardTextColor;
    /**
     * Background of the stream play button, and the text colour of highlighted info texts.
     */
    private int ctaBackgroundColor;
    private int channelHeaderTextColor;
    private int channelHeaderColor;
    private int channelButtonTextColor;
    /**
     * Read from the "channel_target" attribute; it stays null when that attribute is absent.
     */
    private UIObject channelTarget;
    private boolean showHeaderImage;
    private boolean hideFollowButton;

    public String getAdViewId() {
        return adViewId;
    }

    public void setAdViewId(String adViewId) {
        this.adViewId = adViewId;
    }

    public int getMainTabPosition() {
        return mainTabPosition;
    }

    public void setMainTabPosition(int mainTabPosition) {
        this.mainTabPosition = mainTabPosition;
    }

    public int getChannelCardBackground() {
        return channelCardBackground;
    }

    public void setChannelCardBackground(int channelCardBackground) {
        this.channelCardBackground = channelCardBackground;
    }

    public int getChannelCardTextColor() {
        return channelCardTextColor;
    }

    public void setChannelCardTextColor(int channelCardTextColor) {
        this.channelCardTextColor = channelCardTextColor;
    }

    public int getCtaBackgroundColor() {
        return ctaBackgroundColor;
    }

    public void setCtaBackgroundColor(int ctaBackgroundColor) {
        this.ctaBackgroundColor = ctaBackgroundColor;
    }

    public int getChannelHeaderTextColor() {
        return channelHeaderTextColor;
    }

    public void setChannelHeaderTextColor(int channelHeaderTextColor) {
        this.channelHeaderTextColor = channelHeaderTextColor;
    }

    public int getChannelHeaderColor() {
        return channelHeaderColor;
    }

    public void setChannelHeaderColor(int channelHeaderColor) {
        this.channelHeaderColor = channelHeaderColor;
    }

    public int getChannelButtonTextColor() {
        return channelButtonTextColor;
    }

    public void setChannelButtonTextColor(int channelButtonTextColor) {
        this.channelButtonTextColor = channelButtonTextColor;
    }

    public UIObject getChannelTarget() {
        return channelTarget;
    }

    public void setChannelTarget(UIObject channelTarget) {
        this.channelTarget = channelTarget;
    }

    public boolean isShowHeaderImage() {
        return showHeaderImage;
    }

    public void setShowHeaderImage(boolean showHeaderImage) {
        this.showHeaderImage = showHeaderImage;
    }

    public boolean isHideFollowButton() {
        return hideFollowButton;
    }

    public void setHideFollowButton(boolean hideFollowButton) {
        this.hideFollowButton = hideFollowButton;
    }
}
