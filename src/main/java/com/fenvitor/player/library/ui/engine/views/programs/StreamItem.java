package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * A stream row: a live card or a podcast card.
 */
public class StreamItem extends ProgramChannelItem {
    /**
     * Fixed for the row's life; another stream needs a new item.
     */
    private final Stream stream;

    public StreamItem(Stream stream) {
        this.stream = stream;
    }

    public Stream getStream() {
        return stream;
    }
}
