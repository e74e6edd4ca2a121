package com.fenvitor.playerlibrary.model;

import java.io.Serializable;

/**
 * A news category; its name is the tab title and the category of a news request.
 */
public class NewsCategory implements Serializable {
    /**
     * Any field added here must also be Serializable, or serializing a category fails.
     */
    private String name;

    public String getName() {
        return name;
    }
}
