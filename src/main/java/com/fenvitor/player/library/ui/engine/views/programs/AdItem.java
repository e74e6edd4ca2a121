package com.fenvitor.player.library.ui.engine.views.programs;

/**
 * An ad row; it stays when the list is cleared.
 */
public class AdItem extends ProgramChannelItem {
}
