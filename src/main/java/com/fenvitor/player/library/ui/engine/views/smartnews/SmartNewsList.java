/*
 * Builds a tab strip over a view pager and fills both only when the station's news categories
 * arrive. The categories get a null entry in front and go, with the aspect ratio attribute, to a
 * new pager adapter, and the tabs are then linked to the pager. Articles picked in the pages
 * arrive through SmartNewsListBus and open a SmartNewsView when they carry a link. Both
 * subscriptions live in one composite that clean clears before it detaches and cleans the adapter.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.NewsCategory;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

/**
 * The station's smart news in tabs: all news first, then one tab per category ("hide_tabs" keeps
 * only all news). Pictures follow "aspect_ratio" ("w/h", 1/1 by default). A tapped article with a
 * link opens in a SmartNewsView.
 */
public class SmartNewsList extends UIComponent {

    public static final String TYPENAME = "smart_news_list";

    /**
     * Holds the category load and the bus subscription so that clean can end both at once.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private ViewPager viewPager;
    /**
     * Null until the categories arrive.
     */
    private SmartNewsListPagerAdapter pagerAdapter;

    public SmartNewsList(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
        super(context, parent, fm, params, privateParams);
    }

    @Override
    protected View generateView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = new TabLayout(getContext());
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        layout.addView(tabs);
        viewPager = new ViewPager(getContext());
        // the fragment pages are found by this id in the activity
        viewPager.setId(View.generateViewId());
        layout.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        subscriptions.add(SmartNewsManager.getInstance().getNewsCategories(getStationId()).subscribe(categories -> {
            // the first tab, all news, has no category
            List<NewsCategory> tabCategories = new ArrayList<>(categories);
            // Copied first so the insert at index 0 leaves the emitted collection untouched.
            tabCategories.add(0, null);
            pagerAdapter = new SmartNewsListPagerAdapter(getFragmentManager(), this, tabCategories,
                    getUIAttributeStringValue("aspect_ratio", "1/1"));
            viewPager.setAdapter(pagerAdapter);
            tabs.setupWithViewPager(viewPager);
            // The strip hides when the adapter reports one page or none.
            tabs.setVisibility(pagerAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        }, error -> Log.e(TAG, "news categories not loaded", error)));

        subscriptions.add(SmartNewsListBus.getInstance().observe().subscribe(entry -> {
            // Entries whose article has no link are dropped, so the tap does nothing.
            if (entry.getArticle().getLink() != null) {
                openView(SmartNewsView.createUIObject(this, entry.getArticle(), entry.getCategory()));
            }
        }));
        return layout;
    }

    @Override
    public void clean() {
        super.clean();
        subscriptions.clear();
        if (viewPager != null) {
            // removes the page fragments
            viewPager.setAdapter(null);
            viewPager = null;
        }
        // Checked because clean can run before the categories arrive, while no adapter exists yet.
        if (pagerAdapter != null) {
            pagerAdapter.clean();
            pagerAdapter = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
