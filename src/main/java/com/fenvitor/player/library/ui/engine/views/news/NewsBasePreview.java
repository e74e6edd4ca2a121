/*
 * Renders a vertical column of article rows from whatever items a subclass supplies. prepareView
 * finds the column, then calls registerNewsSource, and the subclass later hands lists to
 * addArticles, which rebuilds the column. Each row is built by createRow from the abstract
 * getters, so the item type stays opaque here and every getter receives the same Object.
 * getArticleCount caps the number of rows, reading it from the "count" attribute. clean
 * unsubscribes the protected subscription, which subclasses may hold.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscription;

/**
 * Preview of the latest news: the first "count" articles (3 by default) as rows with picture,
 * date, title and text. An article without a picture shows the colour of its source instead; a
 * tap opens the article. Subclasses say where the articles come from and how to read them.
 */
public abstract class NewsBasePreview extends Preview {

    /**
     * Rows shown when the "count" attribute is absent.
     */
    private static final int DEFAULT_COUNT = 3;

    /**
     * Fallback for the image slot when an article has no picture: NONE hides the slot, and each
     * other constant carries an ARGB colour painted as the slot's background.
     */
    public enum ArticleBackground {
        NONE(0), FACEBOOK(0xFF3B5998), TWITTER(0xFF1DA1F2), RSS(0xFFF26522);

        private final int color;

        ArticleBackground(int color) {
            this.color = color;
        }
    }

    protected Subscription subscription;
    private LinearLayout articlesView;

    public NewsBasePreview(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
        super(context, parent, fm, params, privateParams);
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_articles_group;
    }

    @Override
    protected int getContentViewId() {
        return R.id.linear;
    }

    @Override
    protected void prepareView(View root) {
        // Assigned before registerNewsSource runs, because a source may deliver articles straight
        // away and addArticles writes into this view.
        articlesView = root.findViewById(R.id.linear);
        articlesView.setOrientation(LinearLayout.VERTICAL);
        registerNewsSource();
    }

    protected abstract void registerNewsSource();

    protected int getArticleCount() {
        return getUIAttributeIntValue("count", DEFAULT_COUNT);
    }

    protected abstract String getArticleId(Object item);

    protected abstract ArticleBackground getArticleBackground(Object item);

    protected abstract void openArticle(Object item);

    protected abstract String getArticleImage(Object item);

    protected abstract String getArticleTitle(Object item);

    protected abstract String getArticleText(Object item);

    protected abstract void setupDateView(TextView dateView, Object item);

    /**
     * Shows the first articles of the list, each id once, in place of those shown before.
     */
    protected void addArticles(List<?> items) {
        // Each call replaces the whole column, so callers pass the full list every time, not only
        // the new items.
        articlesView.removeAllViews();
        Set<String> shownIds = new HashSet<>();
        int count = getArticleCount();
        // Iterates a copy of the list. The count check comes first, so no id is added once the cap
        // is reached: with count 3 and ids a, a, b, c, d the rows are a, b and c, and the set
        // rejects the second a.
        for (Object item : new ArrayList<>(items)) {
            if (shownIds.size() < count && shownIds.add(getArticleId(item))) {
                articlesView.addView(createRow(item));
            }
        }
    }

    private View createRow(Object item) {
        View row = getLayoutInflater().inflate(R.layout.an_smart_news_list_entry, articlesView, false);
        int textColor = getContentTextColor();
        TextView date = row.findViewById(R.id.date);
        // The date and the description take the content text colour through
        // Util.getColorWithOpacity with 80 and 90, while the title takes it unchanged.
        date.setTextColor(Util.getColorWithOpacity(textColor, 80));
        setupDateView(date, item);
        TextView title = row.findViewById(R.id.title);
        title.setTextColor(textColor);
        title.setText(getArticleTitle(item));
        TextView description = row.findViewById(R.id.description);
        description.setTextColor(Util.getColorWithOpacity(textColor, 90));
        String text = getArticleText(item);
        // The text may hold markup: it is parsed as HTML and only its plain text, trimmed, is
        // shown; a null text leaves the view empty.
        description.setText(text == null ? null : Html.fromHtml(text).toString().trim());
        row.findViewById(R.id.source_icon).setVisibility(View.GONE);

        ImageView image = row.findViewById(R.id.image);
        // Both sides come from the same dimension, so the image is square.
        int size = getContext().getResources().getDimensionPixelSize(R.dimen.an_smart_news_image_width);
        image.getLayoutParams().width = size;
        image.getLayoutParams().height = size;
        String imageUrl = getArticleImage(item);
        ArticleBackground background = getArticleBackground(item);
        // A picture URL wins over the background. Without one, a null or NONE background removes
        // the slot from the layout, and any other background paints its colour.
        if (imageUrl != null) {
            GlideManager.getGlide(getContext(), imageUrl).into(image);
        } else if (background == null || background == ArticleBackground.NONE) {
            image.setVisibility(View.GONE);
        } else {
            image.setBackgroundColor(background.color);
        }
        // The tap hands the same item back to the subclass.
        row.setOnClickListener(v -> openArticle(item));
        return row;
    }

    @Override
    public void clean() {
        super.clean();
        // Nulled after unsubscribing, so a repeated clean does nothing more.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}
