/*
 * Reaches the poll REST service through one shared instance, turning each request into an RxJava
 * stream that runs on the io scheduler and delivers on the Android main thread. initialize must
 * run before getInstance, which otherwise returns null, and clean drops the service along with the
 * instance. The multi-poll stats stream is cached per poll id. Single-poll stats and answer posts
 * issue a new request on each call.
 */
package com.fenvitor.player.library.ui.engine.views.poll;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.playerlibrary.api.PollsApi;
import com.fenvitor.playerlibrary.model.Poll;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PollManager {

    private static final String TAG = PollManager.class.getSimpleName();

    /**
     * Keyed by poll id; entries are never removed, so a cached stream lasts as long as this
     * manager.
     */
    private Map<String, Observable<List<Poll>>> pollObservables = new HashMap<>();
    private ANRetrofit<PollsApi> anRetrofit;
    private static PollManager instance;

    private PollManager(Context context) {
        anRetrofit = new ANRetrofit.Builder<PollsApi>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(PollsApi.class)
                .build();
    }

    public static void initialize(Context context) {
        instance = new PollManager(context);
    }

    public static PollManager getInstance() {
        return instance;
    }

    /**
     * Clears the service before dropping the instance, so initialize has to be called again before
     * further use.
     */
    public static void clean() {
        if (instance != null) {
            instance.cleanInternal();
        }
        instance = null;
    }

    public Subscription subscribeToPollsStats(String pollId, Action1<List<Poll>> onNext) {
        return getPolls(pollId).subscribe(onNext, error -> Log.e(TAG, "Could not subscribe to polls stats", error));
    }

    public Subscription postAnswer(String pollId, String questionId, Action1<Void> onNext, Action1<Throwable> onError) {
        return postAnswer(pollId, questionId).subscribe(onNext, onError);
    }

    public Subscription subscribeToPollStats(String pollId, Action1<Poll> onNext) {
        return getPollStats(pollId).subscribe(onNext, error -> Log.e(TAG, "Could not get poll stats: " + pollId, error));
    }

    private Observable<List<Poll>> getPolls(String pollId) {
        Observable<List<Poll>> responseObservable = pollObservables.get(pollId);
        if (responseObservable == null) {
            // replay(1).autoConnect() lets the first subscriber start the request and replays the
            // last list to later subscribers without another call; since onErrorReturn turns a
            // failure into an empty list, that empty list is what later subscribers for the same
            // id get.
            responseObservable = anRetrofit.getService().getPollsStats(pollId)
                    .doOnNext(polls -> Log.d(TAG, "got polls stats"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(error -> Log.e(TAG, "Could not retrieve polls stats", error))
                    .onErrorReturn(error -> new LinkedList<>())
                    .replay(1)
                    .autoConnect();
            pollObservables.put(pollId, responseObservable);
        }
        return responseObservable;
    }

    private Observable<Void> postAnswer(String pollId, String questionId) {
        return anRetrofit.getService().postAnswer(pollId, questionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<Poll> getPollStats(String pollId) {
        // Not cached: each call builds and subscribes a new stream, and errors reach the
        // subscriber's error handler instead of being replaced.
        return anRetrofit.getService().getPollStats(pollId)
                .doOnNext(poll -> Log.d(TAG, "got poll stats"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(error -> Log.e(TAG, "Could not retrieve poll stats", error))
                .replay(1)
                .autoConnect();
    }

    private void cleanInternal() {
        anRetrofit = null;
    }
}
