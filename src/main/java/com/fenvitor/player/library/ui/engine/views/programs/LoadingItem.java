package com.fenvitor.player.library.ui.engine.views.programs;

/**
 * The footer row shown while the next page loads.
 */
public class LoadingItem extends ProgramChannelItem {
}
