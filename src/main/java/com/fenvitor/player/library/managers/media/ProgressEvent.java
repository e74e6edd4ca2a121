/*
 * Immutable pair of a stream and a playback position, set once by the constructor and read back
 * through its two getters.
 */
package com.fenvitor.player.library.managers.media;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * The playing position of an entry, in whole seconds.
 */
public class ProgressEvent {
    private final Stream entry;
    private final int progress;

    public ProgressEvent(Stream entry, int progress) {
        this.entry = entry;
        this.progress = progress;
    }

    public Stream getEntry() {
        return entry;
    }

    public int getProgress() {
        return progress;
    }
}
