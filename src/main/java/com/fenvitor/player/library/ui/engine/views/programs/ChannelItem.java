/*
 * Pairs one channel with a row's expanded flag for a channels list; the flag starts false and is
 * read and changed only through the ExpandableItem methods.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.playerlibrary.model.Channel;

/**
 * A channel card of a channels list.
 */
public class ChannelItem extends ProgramChannelItem implements ExpandableItem {
    private final Channel channel;
    private boolean expanded;

    public ChannelItem(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
