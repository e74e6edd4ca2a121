/*
 * Shows one page of the news list: a RecyclerView of article cards for a single category, filled
 * from SmartNewsManager. Instances come from newInstance, which stores every input in the
 * arguments bundle. onCreate reads the category, onCreateView builds the list, adapter and loading
 * spinner, and onViewCreated subscribes to the category's news. The success callback trims the
 * list to maxEntries, hides the spinner and hands the articles to the adapter. onDestroyView
 * unsubscribes and drops the adapter and list references.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.ui.utils.DividerItemDecoration;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class SmartNewsListFragment extends Fragment {

    private static final String TAG = SmartNewsListFragment.class.getSimpleName();

    private static final String KEY_STATION_ID = "key_station_id";
    private static final String KEY_NEWS_CATEGORY = "key_news_category";
    private static final String KEY_MAX_ENTRIES = "key_max_entries";
    private static final String KEY_TEXT_COLOR = "text_color";
    private static final String KEY_ASPECT_RATIO = "key_aspect_ratio";


    private SmartNewsListAdapter adapter;
    private Subscription subscription;
    private RecyclerView recyclerView;
    private NewsCategory category;
    private int maxEntries;
    private SpinKitView loadingIndicator;

    /**
     * Factory method to get fragment instances from outside - used by the paging adapter
     *
     * @param newsCategory sub category to be fetched, if we have children, otherwise null
     * @param maxEntries maximum number of entries to display
     * @return instance of fragment
     */
    public static SmartNewsListFragment newInstance(String stationId, NewsCategory newsCategory, int maxEntries, int textColor, String aspectRatio) {
        // Inputs travel in the arguments bundle rather than in fields, so they are restored when
        // the framework recreates the fragment through its no-argument constructor.
        SmartNewsListFragment fragment = new SmartNewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TEXT_COLOR, textColor);
        bundle.putString(KEY_STATION_ID, stationId);
        // putSerializable requires NewsCategory to be serializable; a null category, used when
        // tabs are hidden, is stored and read back as null.
        bundle.putSerializable(KEY_NEWS_CATEGORY, newsCategory);
        bundle.putString(KEY_ASPECT_RATIO, aspectRatio);
        bundle.putInt(KEY_MAX_ENTRIES, maxEntries);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The category is read here, before onCreateView passes it to the adapter and
        // onViewCreated passes it to the news request.
        super.onCreate(savedInstanceState);
        // Prepare category for fetching content
        category = (NewsCategory) getArguments().getSerializable(KEY_NEWS_CATEGORY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.an_news_list_fragment, container, false);
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.an_news_list_divider));
        // A new adapter is built for each view, so a recreated view shows no articles until the
        // subscription made in onViewCreated emits.
        adapter = new SmartNewsListAdapter(inflater, getArguments().getInt(KEY_TEXT_COLOR), category, getArguments().getString(KEY_ASPECT_RATIO));
        recyclerView.setAdapter(adapter);
        // maxEntries is read before onViewCreated subscribes, because the success callback uses
        // it.
        maxEntries = getArguments().getInt(KEY_MAX_ENTRIES);
        // setup loading indicator
        loadingIndicator = view.findViewById(R.id.spin_kit);
        loadingIndicator.setIndeterminateDrawable(new CubeGrid());
        loadingIndicator.getIndeterminateDrawable().setColor(getContext().getResources().getColor(R.color.an_loading_indicator_color));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        subscription = SmartNewsManager.getInstance().getCategoryNews(getArguments().getString(KEY_STATION_ID), category)
                .subscribe(new Action1<List<NewsArticle>>() {
                    // A maxEntries of 0 or less means no limit. With 12 articles and a limit of 5,
                    // the page shows the first 5; with 3 articles and a limit of 5, Math.min keeps
                    // all 3. subList is a view backed by the emitted list.
                    @Override
                    public void call(List<NewsArticle> list) {
                        // Slice list of items by the limit we have
                        final List<NewsArticle> slices = (maxEntries > 0) ?
                                list.subList(0, Math.min(list.size(), maxEntries)) :
                                list;
                        loadingIndicator.setVisibility(View.GONE);
                        adapter.setArticles(slices);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error the loading indicator is hidden and the list stays empty.
                        loadingIndicator.setVisibility(View.GONE);
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");

        // Unsubscribing first keeps later emissions from reaching the adapter and spinner of a
        // destroyed view.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        if (adapter != null) {
            adapter = null;
        }

        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
    }

}
