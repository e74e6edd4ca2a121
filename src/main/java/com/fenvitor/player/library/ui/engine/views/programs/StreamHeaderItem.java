package com.fenvitor.player.library.ui.engine.views.programs;

/**
 * The header row above a list of streams.
 */
public class StreamHeaderItem extends ProgramChannelItem {
}
