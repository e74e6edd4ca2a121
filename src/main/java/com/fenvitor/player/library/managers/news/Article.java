/*
 * Holds one news item in fields fixed at construction, and orders items by date so that a sorted
 * list reads newest first.
 */
package com.fenvitor.player.library.managers.news;

import java.util.Date;

/**
 * A news item of a Source. Articles sort newest first; those without a date go last.
 */
public class Article implements Comparable<Article> {
    private final Source source;
    private final String title;
    private final String description;
    private final String image;
    private final String link;
    private final Date date;

    public Article(Source source, String title, String description, String image, String link, Date date) {
        this.source = source;
        this.title = title;
        this.description = description;
        this.image = image;
        this.link = link;
        this.date = date;
    }

    public Source getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    /**
     * May be HTML.
     */
    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public int compareTo(Article other) {
        // An undated article sorts after any dated one, and two undated articles compare as equal.
        if (date == null) {
            return other.date == null ? 0 : 1;
        }
        // The comparison is reversed so later dates come first: if other is newer,
        // other.date.compareTo(date) is positive, which places this article after it.
        return other.date == null ? -1 : other.date.compareTo(date);
    }
}
