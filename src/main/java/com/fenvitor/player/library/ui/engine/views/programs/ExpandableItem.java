package com.fenvitor.player.library.ui.engine.views.programs;

/**
 * A list row whose description can be expanded; ExpandableItemUtil keeps the state here.
 */
public interface ExpandableItem {

    /**
     * True shows the whole description; false limits it to two lines.
     */
    boolean isExpanded();

    void setExpanded(boolean expanded);
}
