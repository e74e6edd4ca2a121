package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;

/**
 * An answer of a poll with its vote count; the poll is set from the enclosing Poll.
 */
public class PollAnswer {
    private String id;
    private String text;
    private int count;
    @JsonBackReference
    private Poll pollAnswerPoll;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Poll getPollAnswerPoll() {
        return pollAnswerPoll;
    }

    public void setPollAnswerPoll(Poll pollAnswerPoll) {
        this.pollAnswerPoll = pollAnswerPoll;
    }
}
