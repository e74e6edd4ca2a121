/*
 * Base of every directory row, holding one string: a label, or an image URL for the background
 * row.
 */
package com.fenvitor.player.library.ui.engine.layouts;

public abstract class StationDirectoryElement {

    protected String text;

    public String getText() {
        return text;
    }

    StationDirectoryElement(String text) {
        this.text = text;
    }
}
