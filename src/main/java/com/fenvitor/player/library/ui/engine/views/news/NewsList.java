/*
 * Shows every article from a set of news sources in one scrolling list, merged across sources and
 * sorted. registerNewsSource picks the sources: either the collection stored by createUIObject, or
 * those a SourceReader resolves from the "sources" attribute. subscribe then opens one NewsManager
 * subscription per source. Each delivery replaces that source's entry in articlesBySource, and the
 * whole map is flattened, sorted and passed to addArticles, which redraws all rows. The
 * Object-based getters of NewsBasePreview cast each item to Article, and clean ends every source
 * subscription.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.utils.DateUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.subscriptions.CompositeSubscription;

/**
 * All articles of some news sources, newest first: the sources given to createUIObject, or else
 * the "sources" of the news group that opens it. A tap opens the article's link.
 */
public class NewsList extends NewsBasePreview {

    public static final String TYPENAME = "news_list";
    /**
     * Private attribute keys written by createUIObject; when present, registerNewsSource and
     * getTitle use them before the regular attributes.
     */
    private static final String NEWS_SOURCES = "news_sources";
    private static final String NEWS_TITLE = "news_title";

    private final CompositeSubscription articleSubscriptions = new CompositeSubscription();
    private final Map<Source, List<Article>> articlesBySource = new HashMap<>();

    public NewsList(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
        super(context, parent, fm, params, privateParams);
    }

    public static NewsList createUIObject(UIComponent parent, Set<Source> sources, String title) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        // The set is stored as a list, which registerNewsSource later accepts as a Collection.
        uiObject.getPrivateParams().addAttribute(new UIAttribute(NEWS_SOURCES, new ArrayList<>(sources)));
        uiObject.getPrivateParams().addAttribute(new UIAttribute(NEWS_TITLE, title));
        return new NewsList(parent.getContext(), parent, parent.getContext().getSupportFragmentManager(),
                uiObject.getParams(), uiObject.getPrivateParams());
    }

    @Override
    protected View generateView() {
        // Scrolls because getArticleCount lets every article through, so the column can be taller
        // than the screen.
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(super.generateView());
        return scrollView;
    }

    @Override
    protected void registerNewsSource() {
        Object sources = getUIAttribute(NEWS_SOURCES) != null ? getUIAttribute(NEWS_SOURCES).getValue() : null;
        // Sources given directly win. Otherwise SourceReader reads them from the "sources"
        // attribute for this station and calls subscribe with the result.
        if (sources instanceof Collection) {
            subscribe((Collection<Source>) sources);
        } else {
            new SourceReader(getStationId(), getUIAttribute("sources"), this::subscribe);
        }
    }

    private void subscribe(Collection<Source> sources) {
        for (Source source : sources) {
            // Deliveries are posted to the view, so the map and the rows are only touched on that
            // view's thread.
            articleSubscriptions.add(NewsManager.getInstance().subscribe(source, articles -> view.post(() -> {
                // A source's new list replaces its old one. With source A holding 2 articles and B
                // holding 3, the rows go from 2 to 5 when B arrives, and a later delivery of 2
                // articles from A still shows 5.
                articlesBySource.put(source, articles);
                List<Article> all = new ArrayList<>();
                for (List<Article> sourceArticles : articlesBySource.values()) {
                    all.addAll(sourceArticles);
                }
                // Uses Article's natural ordering, so Article must be Comparable.
                Collections.sort(all);
                addArticles(all);
            })));
        }
    }

    @Override
    protected int getArticleCount() {
        // No cap: all merged articles become rows, minus duplicates.
        return Integer.MAX_VALUE;
    }

    @Override
    protected String getArticleId(Object item) {
        Article article = (Article) item;
        // The link identifies an article, with the title standing in when there is no link; the
        // same link from two sources is shown once.
        return article.getLink() != null ? article.getLink() : article.getTitle();
    }

    @Override
    protected ArticleBackground getArticleBackground(Object item) {
        Source source = ((Article) item).getSource();
        // The source type's name must match a constant of ArticleBackground, as valueOf throws
        // IllegalArgumentException otherwise; a missing source or type gives NONE.
        return source == null || source.getType() == null ? ArticleBackground.NONE : ArticleBackground.valueOf(source.getType().name());
    }

    @Override
    protected void openArticle(Object item) {
        String link = ((Article) item).getLink();
        // Tapping an article without a link does nothing.
        if (link != null) {
            openView(WebView.createUIObject(this, link));
        }
    }

    @Override
    protected String getArticleImage(Object item) {
        return ((Article) item).getImage();
    }

    @Override
    protected String getArticleTitle(Object item) {
        return ((Article) item).getTitle();
    }

    @Override
    protected String getArticleText(Object item) {
        return ((Article) item).getDescription();
    }

    @Override
    protected void setupDateView(TextView dateView, Object item) {
        Article article = (Article) item;
        // The date is shown relative to now through DateUtil.getTimeAgo; no date clears the view.
        dateView.setText(article.getDate() != null ? DateUtil.getTimeAgo(article.getDate()) : null);
    }

    @Override
    public String getTitle() {
        // Takes the title from createUIObject first, then the "title" attribute, then the default
        // news string.
        return getUIAttributeStringValue(NEWS_TITLE, getUIAttributeStringValue("title",
                StringsManager.getInstance().getString(R.string.an_news_title)));
    }

    @Override
    protected void onHeaderClicked() {
    }

    @Override
    public void clean() {
        super.clean();
        // Ends every per-source subscription; clear unsubscribes them while leaving the composite
        // usable.
        articleSubscriptions.clear();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
