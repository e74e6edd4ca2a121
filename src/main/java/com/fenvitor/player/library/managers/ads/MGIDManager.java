/*
 * Process-wide gateway to the MGID feed API, created once by initialize and then read through
 * getInstance, which returns null before that. Requests are built per source id and executed on
 * the IO scheduler, with results delivered on the Android main thread. The observable for each id
 * is cached so later subscriptions reuse it.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;

import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.player.library.managers.application.ApplicationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MGIDManager {
    private static MGIDManager instance;
    private final String BASE_URL = "https://api.mgid.com";
    private final String TOKEN = "YOUR_MGID_TOKEN";
    private final String CONTENT_TYPE = "json";
    private final int COUNT_NEWS = 1;
    private ANRetrofit<MGIDService> anRetrofit;
    private static final String TAG = "MGIDManager";

    /**
     * Cache keyed by ad unit id, so the request parameters are read only once, when the entry is
     * created.
     */
    private Map<String, Observable<List<MGIDResponse>>> sourceIdObservables = new HashMap<>();

    private MGIDManager(Context appContext) {
        anRetrofit = new ANRetrofit.Builder<MGIDService>()
                .setService(MGIDService.class).baseUrl(BASE_URL).build();
    }

    public static void initialize(Context context) {
        instance = new MGIDManager(context);
    }

    public static final MGIDManager getInstance() {
        return instance;
    }

    public Subscription subscribeToAd(String sourceId, Action1<List<MGIDResponse>> onNext, Action1<Throwable> onError) {
        return getSourceIdObservable(sourceId).subscribe(onNext, onError);
    }

    private Observable<List<MGIDResponse>> getSourceIdObservable(String sourceId) {
        Observable<List<MGIDResponse>> observable = sourceIdObservables.get(sourceId);
        if (observable == null) {
            // Long.valueOf throws NumberFormatException for a non-numeric id, raised to the caller
            // rather than sent to onError. COUNT_NEWS asks for a single item.
            observable = anRetrofit.getService().getMGIDResponse(Long.valueOf(sourceId), CONTENT_TYPE, ApplicationManager.getInstance().getApplicationName(),
                    TOKEN, RetrofitUtils.getInstance().getIpAdress(), RetrofitUtils.getInstance().getUserAgent(), COUNT_NEWS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            sourceIdObservables.put(sourceId, observable);
        }

        return observable;
    }

}
