package com.fenvitor.player.library.ui.engine.layouts;

/**
 * Host of a top menu that a downward fling opens and any touch outside it closes.
 */
public interface TopMenuHolder {

    /**
     * Whether the content is at its top, so a downward fling may open the menu.
     */
    boolean isTopScrollable();

    /**
     * Called on a downward fling while isTopScrollable is true.
     */
    void openTopMenu();

    /**
     * Called on any touch outside the open menu.
     */
    void closeTopMenu();
}
