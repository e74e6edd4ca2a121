package com.fenvitor.player.library.managers.media;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * A playback state change of an entry. The duration is the time played since the first start, in
 * milliseconds.
 */
public class EntryEvent {

    public enum State {
        /**
         * NONE is the state before any player reports, and it also announces a new stream before
         * that stream plays.
         */
        NONE, PREPARING, STARTED, STOPPED, PAUSED, END, ERROR, WAIT_FOR_DFP
    }

    private final Stream entry;
    private final State state;
    private final long duration;

    public EntryEvent(Stream entry, State state, long duration) {
        this.entry = entry;
        this.state = state;
        this.duration = duration;
    }

    public Stream getEntry() {
        return entry;
    }

    public State getState() {
        return state;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        // The entry is null in the initial NONE event.
        return "EntryEvent{" + state + ", entry=" + (entry == null ? null : entry.getId()) + ", duration=" + duration + "}";
    }
}
