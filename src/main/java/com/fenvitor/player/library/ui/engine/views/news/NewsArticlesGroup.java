/*
 * Keeps a sorted list of news articles gathered from several sources and pours it into the article
 * preview slots of its layout. Once the SourceReader reports its sources, one NewsManager
 * subscription is opened per source. Each delivery replaces that source's earlier articles,
 * re-sorts the list and, if a view exists, refills the previews from the first article. clean
 * tears down all subscriptions and empties the list.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;

public class NewsArticlesGroup extends NewsBaseArticlesGroup {

    public static final String TYPENAME = "news_articles_group";

    private List<Article> articles = new ArrayList<>();
    private List<Subscription> subscriptions = new ArrayList<>();

    public NewsArticlesGroup(AppCompatActivity context, UIComponent parent, FragmentManager fm,
        UIObject values, UIObject props) {
        super(context, parent, fm, values, props);
    }

    @Override
    public void registerNewsSource() {
        // The reader calls this listener with the source list, and the handler opens the
        // per-source subscriptions.
        sourceReaderListener = sources -> registerArticleSubscribers(sources);
        sourceReader =
            new SourceReader(getUIAttribute("station_id").getStringValue(),
                getUIAttribute("sources"), sourceReaderListener);
    }

    @Override
    public synchronized void clean() {
        super.clean();
        // super.clean runs first and drops the listener and reader; the null check lets clean run
        // twice without failing.
        if (subscriptions != null) {
            for (Subscription s : subscriptions) {
                s.unsubscribe();
            }
            subscriptions.clear();
            subscriptions = null;
        }
        articles.clear();
    }

    @Override
    protected void onHeaderClicked() {
        openView(new UIObject(NewsList.TYPENAME, this));
    }

    @Override
    protected void loadArticle(UIComponent child) {
        // Previews beyond the article count are left with whatever content they already held.
        if (articleIndex < articles.size()) {
            ((ArticlePreview) child).setContent(articles.get(articleIndex));
            articleIndex++;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    private void registerArticleSubscribers(ArrayList<Source> sources) {
        log("registerArticleSubscribers for " + sources);
        // Each subscription is kept so clean can unsubscribe it; the lambda captures its own
        // source so each delivery replaces the right articles.
        for (final Source source : sources) {
            subscriptions.add(
                NewsManager.getInstance().subscribe(source, (articles) -> {
                    updateArticlesBySource(source, articles);
                }));
        }
    }

    /**
     * Synchronized with clean so the list is not cleared mid-update. Example: with three articles
     * from source A and two from B, a new batch of four from A leaves two plus four, six in total.
     */
    private synchronized void updateArticlesBySource(Source source, List<Article> articles) {
        Log.d(TAG, "updateArticlesBySource->" + "source: " + source
            + " new articles size:" + articles.size());
        // Drop the articles previously received from this source before adding the new ones
        List<Article> articlesCopy = new ArrayList<>(this.articles);
        // Iterates a copy because removing from the list being iterated would throw
        // ConcurrentModificationException; articles with no source or no source type are never
        // removed.
        for (Article article : articlesCopy) {
            if (article.getSource() != null && article.getSource().getType() != null) {
                // Types are compared with ==, ids ignoring case.
                if (source.getType() == article.getSource().getType() &&
                    source.getId().equalsIgnoreCase(article.getSource().getId())) {
                    this.articles.remove(article);
                }
            }
        }
        this.articles.addAll(articles);
        // Order comes from Article's own compareTo.
        Collections.sort(this.articles);
        if (view != null && this.articles != null) {
            // The index reset and refill are queued to run on the view's UI thread, so the walk
            // always starts at the first article.
            view.post(() -> {
                articleIndex = 0;
                populateChildren(childComponent);
            });
        }
    }
}
