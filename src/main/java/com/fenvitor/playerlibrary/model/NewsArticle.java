package com.fenvitor.playerlibrary.model;

import java.util.Date;

/**
 * A station news item. The source type is "facebook", "twitter" or "rss"; the description is HTML.
 */
public class NewsArticle {
    private String id;
    private String title;
    private String description;
    private String image;
    private String link;
    /**
     * A plain string, not an enum, so nothing here limits it to the three listed values.
     */
    private String sourceType;
    private Date date;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getSourceType() {
        return sourceType;
    }

    /**
     * Returns the stored Date itself; changing it changes the article.
     */
    public Date getDate() {
        return date;
    }
}
