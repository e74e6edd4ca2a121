package com.fenvitor.player.library.ui.engine.views.programs;

/**
 * A row of a programs list.
 */
public abstract class ProgramChannelItem {
}
