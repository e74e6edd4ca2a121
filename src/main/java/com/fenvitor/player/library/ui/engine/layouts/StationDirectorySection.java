/*
 * Directory row showing one message, used when there are no favourites.
 */
package com.fenvitor.player.library.ui.engine.layouts;

class StationDirectorySection extends StationDirectoryElement {

    StationDirectorySection(String text) {
        super(text);
    }
}
