/*
 * Feeds a RecyclerView with news article cards of a single kind, sized from a width/height aspect
 * ratio string and the screen width. The constructor computes one image size that every
 * NewsViewHolder applies on each bind, and setArticles swaps the backing list and redraws. Each
 * holder keeps the last bound article, so its click listener and its title layout listener both
 * act on the current item. Clicks post a SmartNewsEntry with the adapter's category to
 * SmartNewsListBus, and title layout changes resize the description to suit the title's line
 * count.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.content.res.Resources;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;

import java.util.Collections;
import java.util.List;

public class SmartNewsListAdapter extends RecyclerView.Adapter<SmartNewsListAdapter.NewsListViewHolder> {

    private static final String TAG = SmartNewsListAdapter.class.getSimpleName();
    /**
     * This is the only view type: getItemViewType returns it for every position, so
     * onCreateViewHolder always takes its single case.
     */
    private static final int TYPE_NEWS = 1;

    private LayoutInflater layoutInflater;
    /**
     * Starts as an empty list so getItemCount returns 0 before setArticles is first called.
     */
    private List<NewsArticle> articles = Collections.emptyList();
    private int textColor;
    private NewsCategory category;
    private int imageWidth;
    private int imageHeight;

    /**
     * @param layoutInflater object for inflating views
     */
    SmartNewsListAdapter(LayoutInflater layoutInflater, int textColor, NewsCategory category, String aspectRatio) {
        this.layoutInflater = layoutInflater;
        this.textColor = textColor;
        this.category = category;

        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // aspectRatio must be two integers around a slash, such as 16/9. Without a slash, indexOf
        // yields -1 and substring throws, and a non-numeric part makes parseInt throw.
        String arWidthString = aspectRatio.substring(0, aspectRatio.indexOf('/'));
        int arWidth = Integer.parseInt(arWidthString);
        String arHeightString = aspectRatio.substring(aspectRatio.indexOf('/') + 1);
        int arHeight = Integer.parseInt(arHeightString);
        float aspectRatioValue = (float) arWidth / arHeight;

        // An exactly square ratio uses the fixed dimension resource for both sides; ratios wider
        // than 1.5 take 40% of the screen width and others 35%, with height derived from the
        // ratio. For 16/9 on a 1080 px screen: 1.777 > 1.5, width 432, height (int)(432 / 1.777) =
        // 243. For 4/3: width 378, height (int)283.5 = 283.
        if (aspectRatioValue == 1) {
            imageWidth = (int) layoutInflater.getContext().getResources().getDimension(R.dimen.an_smart_news_image_width);
            imageHeight = imageWidth;
        } else if(aspectRatioValue > 1.5) {
            imageWidth = (int) (screenWidth * 0.4f);
            imageHeight = (int) (imageWidth / aspectRatioValue);
        } else {
            imageWidth = (int) (screenWidth * 0.35f);
            imageHeight = (int) (imageWidth / aspectRatioValue);
        }
    }

    /**
     * Replaces the displayed articles and refreshes the list.
     */
    public void setArticles(final List<NewsArticle> articles) {
        // The list is kept by reference, not copied, and notifyDataSetChanged rebinds every
        // visible row because no finer change events are sent.
        this.articles = articles;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public NewsListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_NEWS:
                return new NewsViewHolder(layoutInflater.inflate(R.layout.an_smart_news_list_entry, parent, false), imageWidth, imageHeight);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull NewsListViewHolder holder, int position) {
        NewsArticle article = articles.get(position);
        holder.bind(article);
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_NEWS;
    }

    /**
     * Declared as an inner class so holders can read the adapter's category and textColor.
     */
    public abstract class NewsListViewHolder extends RecyclerView.ViewHolder {

        protected NewsArticle article;

        public NewsListViewHolder(View itemView) {
            super(itemView);
            // The article field is read at click time, so a recycled view always posts whichever
            // article was bound to it last.
            itemView.setOnClickListener(view -> SmartNewsListBus.getInstance().post(new SmartNewsEntry(article, category)));
        }

        public void bind(NewsArticle article) {
            // Subclasses call this first so the click and layout listeners see the new article.
            this.article = article;
        }
    }

    private class NewsViewHolder extends NewsListViewHolder {

        private TextView date;
        private ImageView image;
        private TextView title;
        private TextView description;
        private ImageView sourceIcon;
        private int imageWidth;
        private int imageHeight;
        private float imageRatio;

        NewsViewHolder(View itemView, int width, int height) {
            super(itemView);

            imageWidth = width;
            imageHeight = height;
            // Computed from the already truncated integer sizes, e.g. 432 / 243 ≈ 1.78 for 16/9;
            // it drives the wide-image branch in both the layout listener and bind.
            imageRatio = (float) imageWidth / imageHeight;

            date = itemView.findViewById(R.id.date);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            sourceIcon = itemView.findViewById(R.id.source_icon);

            // Colours are set once per holder because they all come from the adapter's single
            // textColor; only the opacity differs between title, description and date.
            title.setTextColor(textColor);
            description.setTextColor(Util.getColorWithOpacity(textColor, 90));
            date.setTextColor(Util.getColorWithOpacity(textColor, 80));

            // Listen title height changes and adjust our description size accordingly
            title.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {

                Log.d(TAG, "onLayoutChange " + title.getLineCount() + " " + (bottom - top) + " " + title.getText() + " - " + article.getTitle());

                // Runs on every layout change of the title, after its text is measured, so
                // getLineCount reflects the title set in bind; the description text is also set
                // again each time.
                int lines = title.getLineCount();

                // adjust card height dynamically, depending on how many lines the title has (3 lines leave room for 2 description lines)
                int maxDescLines = (lines == 3) ? 2 : 3;

                // wide images always get 2 description lines
                if (imageRatio > 1.5) {
                    maxDescLines = 2;
                }

                // apply max lines to the description
                description.setMaxLines(maxDescLines);

                if (article.getDescription() != null) {
                    description.setVisibility(View.VISIBLE);
                    description.setText(Html.fromHtml(article.getDescription()).toString());
                } else {
                    description.setVisibility(View.GONE);
                }

                // update height
                int descHeight = maxDescLines * description.getLineHeight();
                // Height is fixed to whole lines so that cards stay uniform even when the text is
                // shorter, e.g. 2 lines at a 40 px line height gives 80 px.
                description.setHeight(descHeight);
                description.requestLayout();
            });
        }

        @Override
        public void bind(NewsArticle article) {
            super.bind(article);

            // always resize the image to enforce the selected aspect ratio
            image.getLayoutParams().width = imageWidth;
            image.getLayoutParams().height = imageHeight;

            // bind date
            date.setText(DateUtil.getTimeAgo(article.getDate()));

            // bind title
            if (article.getTitle() != null) {
                title.setVisibility(View.VISIBLE);
                title.setText(article.getTitle());
            } else {
                title.setVisibility(View.GONE);
            }

            // bind image
            String imgUrl = article.getImage();
            // A null URL hides the image with GONE, so the image takes no space in the card.
            if (imgUrl != null) {
                image.setVisibility(View.VISIBLE);
                GlideManager.getGlide(image.getContext(), imgUrl).into(image);
            } else {
                image.setVisibility(View.GONE);
            }

            // bind description / as this affects our card size... always apply max lines
            int maxDescLines = 3;

            // wide images always get 2 description lines
            if (imageRatio > 1.5) {
                maxDescLines = 2;
            }

            // apply max lines to the description
            description.setMaxLines(maxDescLines);
            // adjust desc height
            int descHeight = maxDescLines * description.getLineHeight();
            // Here the height always starts from 3 lines, or 2 for wide images, whatever the title
            // length; the title layout listener later lowers it to 2 once the title measures 3
            // lines.
            description.setHeight(descHeight);
            description.requestLayout();

            // bind desc
            if (article.getDescription() != null) {
                description.setVisibility(View.VISIBLE);
                description.setText(Html.fromHtml(article.getDescription()).toString());

            } else {
                description.setVisibility(View.GONE);
            }

            // set source icon
            switch (article.getSourceType()) {
                case "facebook":
                    sourceIcon.setImageResource(R.drawable.facebook_icon_small);
                    break;
                case "twitter":
                    sourceIcon.setImageResource(R.drawable.twitter_icon_small);
                    break;
                case "rss":
                    sourceIcon.setImageResource(R.drawable.rss_icon_small);
                    break;
                default:
                    // Clearing the icon for unknown source types keeps a recycled holder from
                    // showing the previous article's icon.
                    sourceIcon.setImageDrawable(null);
                    break;
            }
        }
    }
}
