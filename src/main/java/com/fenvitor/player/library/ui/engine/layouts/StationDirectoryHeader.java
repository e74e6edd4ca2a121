/*
 * Directory row titling the full station list with its label text.
 */
package com.fenvitor.player.library.ui.engine.layouts;

class StationDirectoryHeader extends StationDirectoryElement {

    StationDirectoryHeader(String text) {
        super(text);
    }
}
