package com.fenvitor.player.library.managers.smartnews;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.playerlibrary.api.StationsApi;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A station's news from the player API (stations/{id}/news and its categories), delivered on the
 * main thread.
 */
public class SmartNewsManager {
    private static final String TAG = SmartNewsManager.class.getSimpleName();

    private static SmartNewsManager instance;

    private final StationsApi stationsApi;

    public static SmartNewsManager getInstance() {
        return instance;
    }

    /**
     * A second call keeps the first instance; only the application context is held.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new SmartNewsManager(context.getApplicationContext());
        }
    }

    private SmartNewsManager(Context context) {
        stationsApi = new ANRetrofit.Builder<StationsApi>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(StationsApi.class)
                .build()
                .getService();
    }

    /**
     * The station's latest articles; nothing when they cannot be loaded (the failure is logged).
     */
    public Subscription subscribeToNews(String stationId, Action1<List<NewsArticle>> onNext) {
        // A failure ends the stream without calling onNext, unlike getCategoryNews, which passes
        // the failure to onError.
        return news(stationId, null)
                .onErrorResumeNext(error -> {
                    Log.e(TAG, "could not load the news of " + stationId, error);
                    return Observable.empty();
                })
                .subscribe(onNext);
    }

    /**
     * The station's articles of the category (all of them for a null category); a failure
     * reaches onError.
     */
    public Observable<List<NewsArticle>> getCategoryNews(String stationId, NewsCategory category) {
        // A null category sends a null name, which asks for all of the articles.
        return news(stationId, category == null ? null : category.getName());
    }

    /**
     * The station's news categories; a failure reaches onError.
     */
    public Observable<List<NewsCategory>> getNewsCategories(String stationId) {
        // A null body becomes an empty list, so subscribers never receive null.
        return stationsApi.getNewsCategories(stationId)
                .subscribeOn(Schedulers.io())
                .map(categories -> categories == null ? new ArrayList<NewsCategory>() : categories)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<List<NewsArticle>> news(String stationId, String category) {
        // Each call makes a new request, since nothing is cached here. The request runs on io and
        // the result is observed on the main thread.
        return stationsApi.getNews(stationId, category)
                .subscribeOn(Schedulers.io())
                .map(articles -> articles == null ? new ArrayList<NewsArticle>() : articles)
                .observeOn(AndroidSchedulers.mainThread());
    }
}
