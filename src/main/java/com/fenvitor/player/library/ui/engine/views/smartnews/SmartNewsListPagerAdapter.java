/*
 * Supplies the news pager with one SmartNewsListFragment per category, or with a single page
 * without a category when the hide_tabs attribute is set. Station id, entry limit, text colour and
 * aspect ratio are read from the SmartNewsList and passed to each new fragment.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.playerlibrary.model.NewsCategory;

import java.util.List;

public class SmartNewsListPagerAdapter extends FragmentStatePagerAdapter {
    private SmartNewsList newsList;
    private List<NewsCategory> categories;
    private boolean hideTabs;
    private String aspectRatio;

    public SmartNewsListPagerAdapter(FragmentManager fm, SmartNewsList newsList, List<NewsCategory> newsCategories, String aspectRatio) {
        super(fm);
        this.aspectRatio = aspectRatio;
        this.newsList = newsList;
        this.categories = newsCategories;
        // cache the hide tabs config
        hideTabs = newsList.getUIAttributeBooleanValue("hide_tabs", false);
    }

    @Override
    public Fragment getItem(int position) {
        // With tabs hidden, getCount is 1, so only position 0 exists and its fragment gets a null
        // category.
        NewsCategory category = (hideTabs) ? null : categories.get(position);
        return SmartNewsListFragment.newInstance(
                newsList.getStationId(),
                category,
                newsList.getUIAttributeIntValue("max_entries", 0),
                newsList.getColorUIAttribute("text_color", newsList.getColor(R.color.an_news_all_text_title)),
                aspectRatio
        );

    }

    @Override
    public int getCount() {
        return hideTabs ? 1 : categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are blank when tabs are hidden or there are fewer than two categories; otherwise
        // the first page shows the localized "all" string in place of its category name.
        if (hideTabs || categories.size() < 2) {
            return "";
        } else {
            return (position == 0) ? StringsManager.getInstance().getString(R.string.an_all) : categories.get(position).getName();
        }
    }

    public void clean() {
        // After clean, the adapter must not create pages, because getItem always reads newsList.
        categories = null;
        newsList = null;
    }
}
