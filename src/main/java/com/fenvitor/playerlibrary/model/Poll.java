package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.List;

/**
 * A poll question with its answers. The user answer id is empty while the user has not voted.
 */
public class Poll {
    private String id;
    private String question;
    private boolean active;
    private String userAnswerId = "";
    /**
     * The managed side of the poll and answer link: written to JSON, while each answer's back link
     * is not.
     */
    @JsonManagedReference
    private List<PollAnswer> answers;

    public String getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public boolean getActive() {
        return active;
    }

    public String getUserAnswerId() {
        return userAnswerId;
    }

    public List<PollAnswer> getAnswers() {
        return answers;
    }
}
