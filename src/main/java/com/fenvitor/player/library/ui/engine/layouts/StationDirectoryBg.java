/*
 * Directory row for the menu header image; its text is the image URL.
 */
package com.fenvitor.player.library.ui.engine.layouts;

class StationDirectoryBg extends StationDirectoryElement {

    StationDirectoryBg(String text) {
        super(text);
    }
}
