package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;

/**
 * An answer of a poll with its vote count; the poll is set from the enclosing Poll.
 */
public class PollAnswer {
    private String id;
    private String text;
    private int count;
    /**
     * The back side of the link: skipped when writing JSON and filled from the enclosing Poll when
     * reading.
     */
    @JsonBackReference
    private Poll pollAnswerPoll;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getCount() {
        return count;
    }

    public Poll getPollAnswerPoll() {
        return pollAnswerPoll;
    }
}
