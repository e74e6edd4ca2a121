package com.fenvitor.player.library.ui.engine.views.smartnews;

import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;

/**
 * A news article the user picked, with the category tab it was picked in (null for all news).
 */
public class SmartNewsEntry {
    private final NewsArticle article;
    private final NewsCategory category;

    public SmartNewsEntry(NewsArticle article, NewsCategory category) {
        this.article = article;
        this.category = category;
    }

    public NewsArticle getArticle() {
        return article;
    }

    public NewsCategory getCategory() {
        return category;
    }
}
