package com.fenvitor.player.library.managers.media;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * A command to the playback service. The value is in seconds: the position for SEEK, the step for
 * FORWARD and BACKWARD.
 */
public class EntryAction {

    public enum Action {
        /**
         * The entry may be null: PlayerManager sends null for actions on whatever plays.
         */
        PLAY, PAUSE, SEEK, FORWARD, BACKWARD, START_RECORDING, STOP_RECORDING, STOP, STOP_STREAM_STATION
    }

    private final Action action;
    private final Stream entry;
    private final long value;

    public EntryAction(Action action, Stream entry) {
        // Value 0 for actions that need none.
        this(action, entry, 0);
    }

    public EntryAction(Action action, Stream entry, long value) {
        this.action = action;
        this.entry = entry;
        this.value = value;
    }

    public Action getAction() {
        return action;
    }

    public Stream getEntry() {
        return entry;
    }

    public long getValue() {
        return value;
    }
}
