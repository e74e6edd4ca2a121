/*
 * Adapts NewsArticle items to the generic news preview in NewsBasePreview, supplying the id,
 * image, title, text, background, date line and click action for each item. registerNewsSource
 * subscribes to the station's latest articles through SmartNewsManager, stores the subscription in
 * the inherited field and passes each emitted list whole to addArticles. Each item accessor first
 * checks that the item is a NewsArticle and returns null, or does nothing, for anything else.
 * Clicking an article with a link opens a SmartNewsView, and clicking the header opens the full
 * SmartNewsList.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.news.NewsBasePreview;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.NewsArticle;

import java.util.List;

import rx.functions.Action1;

/**
 * Preview of the latest smart news articles of a station.
 */
public class SmartNewsPreview extends NewsBasePreview {

    public static final String TYPENAME = "smart_news_preview";

    public SmartNewsPreview(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
    }

    @Override
    public void registerNewsSource() {
        String stationId = getUIAttribute("station_id").getStringValue();
        log("registerArticleSubscribers for " + stationId);
        // subscribe to latest articles of the station
        subscription = SmartNewsManager.getInstance().subscribeToNews(stationId, new Action1<List<NewsArticle>>() {
            @Override
            public void call(List<NewsArticle> articles) {
                addArticles(articles);
            }
        });
    }

    @Override
    public String getArticleId(Object item) {
        if (!NewsArticle.class.isInstance(item)) {
            return null;
        }
        return NewsArticle.class.cast(item).getId();
    }

    @Override
    public ArticleBackground getArticleBackground(Object item) {
        if (!NewsArticle.class.isInstance(item)) {
            return null;
        }
        NewsArticle post = NewsArticle.class.cast(item);
        ArticleBackground background = ArticleBackground.NONE;

        // Only articles without an image get a source background; any article with an image keeps
        // NONE. For example, an image-less twitter post gets TWITTER.
        if (post.getImage() == null) {
            switch (post.getSourceType()) {
                case "facebook":
                    background = ArticleBackground.FACEBOOK;
                    break;
                case "twitter":
                    background = ArticleBackground.TWITTER;
                    break;
                case "rss":
                    background = ArticleBackground.RSS;
                    break;
                default:
                    // Unknown source types fall back to the RSS background, the same as rss
                    // itself.
                    background = ArticleBackground.RSS;
                    break;
            }
        }
        return background;
    }

    @Override
    public void openArticle(Object item) {
        if (!NewsArticle.class.isInstance(item)) {
            return;
        }
        NewsArticle post = NewsArticle.class.cast(item);

        // Articles without a link are ignored, so clicking them opens nothing.
        if (post.getLink() != null) {
            openView(SmartNewsView.createUIObject(this, post, null));
        }

    }

    @Override
    public String getArticleImage(Object item) {
        if (!NewsArticle.class.isInstance(item)) {
            return null;
        }
        return NewsArticle.class.cast(item).getImage();
    }

    @Override
    public String getArticleTitle(Object item) {
        if (!NewsArticle.class.isInstance(item)) {
            return null;
        }
        return NewsArticle.class.cast(item).getTitle();
    }

    @Override
    public String getArticleText(Object item) {
        if (!NewsArticle.class.isInstance(item)) {
            return null;
        }
        return NewsArticle.class.cast(item).getDescription();
    }

    @Override
    protected void setupDateView(TextView dateView, Object item) {
        if (!NewsArticle.class.isInstance(item)) {
            return;
        }
        NewsArticle newsArticle = NewsArticle.class.cast(item);
        // Any source type other than facebook or rss, unknown ones included, gets the twitter
        // icon, drawn to the left of the relative date text.
        if (newsArticle.getSourceType().equals("facebook")) {
            dateView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook_icon, 0, 0, 0);
        } else if (newsArticle.getSourceType().equals("rss")) {
            dateView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rss_icon, 0, 0, 0);
        } else {
            dateView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.twitter_icon, 0, 0, 0);
        }
        dateView.setText(DateUtil.getTimeAgo(newsArticle.getDate()));
    }

    @Override
    public String getTitle() {
        // A title UI attribute, when set, overrides the localized default news title.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_news_title));
    }

    @Override
    protected void onHeaderClicked() {
        // If user clicked on the header, open the news list
        openView(new UIObject(SmartNewsList.TYPENAME, this));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
