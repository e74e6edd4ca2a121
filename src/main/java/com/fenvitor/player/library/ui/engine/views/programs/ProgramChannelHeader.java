/*
 * Holds one channel for the header row of a channel's streams list, together with an expanded flag
 * that starts false and only changes when setExpanded is called.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.playerlibrary.model.Channel;

/**
 * The header of a channel's streams list.
 */
public class ProgramChannelHeader extends ProgramChannelItem implements ExpandableItem {
    private final Channel channel;
    private boolean expanded;

    public ProgramChannelHeader(Channel channel) {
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
