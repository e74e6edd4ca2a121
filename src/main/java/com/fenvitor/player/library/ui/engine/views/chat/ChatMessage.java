/*
 * Plain data holder for one chat message; the public no-argument constructor and setters fill id,
 * text and date, while the package-private constructor builds an outgoing message with only its
 * text set.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import java.util.Date;

/**
 * One chat message as the player API sends it.
 */
public class ChatMessage {
    private String id;
    private String text;
    private Date date;

    public ChatMessage() {
    }

    ChatMessage(String text) {
        this.text = text;
    }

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

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
