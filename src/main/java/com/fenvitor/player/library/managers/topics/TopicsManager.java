package com.fenvitor.player.library.managers.topics;

import android.util.Log;

import com.fenvitor.player.library.managers.profile.ProfileManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * The topics the user follows (channel ids, stream ids), kept in the user's profile on the player
 * API (profiles/{uid}/topics).
 */
public class TopicsManager {
    private static final String TAG = TopicsManager.class.getSimpleName();

    /**
     * Null until init() has run; getInstance() returns null before that.
     */
    private static TopicsManager instance;

    private final List<String> topics = new ArrayList<>();
    private final BehaviorSubject<List<String>> topicsSubject = BehaviorSubject.create();
    private final Map<String, BehaviorSubject<Boolean>> topicSubjects = new ConcurrentHashMap<>();
    /**
     * Makes the profile request run only once. It is cleared on failure, so the next
     * getSubscribedTopics() tries again.
     */
    private boolean loadStarted;

    public static TopicsManager getInstance() {
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized void init() {
        if (instance == null) {
            instance = new TopicsManager();
        }
    }

    /**
     * The followed topic ids, on the main thread: the current list (once loaded), then the new
     * list after every follow or unfollow. Never emits an error: when the list cannot be loaded
     * it is empty.
     */
    public Observable<List<String>> getSubscribedTopics() {
        load();
        return topicsSubject.observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Every access to topics holds this object's lock, because the request callbacks run on io
     * threads.
     */
    private synchronized void load() {
        if (loadStarted) {
            return;
        }
        loadStarted = true;
        ProfileManager profile = ProfileManager.getInstance();
        profile.getProfilesApi().getTopics(profile.getUid())
                .subscribeOn(Schedulers.io())
                .subscribe(loaded -> {
                    synchronized (this) {
                        // The loaded list replaces the local one. A null response counts as an
                        // empty list.
                        topics.clear();
                        if (loaded != null) {
                            topics.addAll(loaded);
                        }
                        publish();
                    }
                }, error -> {
                    Log.e(TAG, "could not load the followed topics", error);
                    synchronized (this) {
                        // On failure the current list, possibly empty, is still published, so
                        // subscribers get a value instead of an error.
                        loadStarted = false;
                        publish();
                    }
                });
    }

    /**
     * Follows the topic. The callback (may be null) gets, on the main thread, whether the topic
     * is followed afterwards. A null topic does nothing.
     */
    public void subscribe(String topic, Action1<Boolean> callback) {
        if (topic == null) {
            return;
        }
        ProfileManager profile = ProfileManager.getInstance();
        change(topic, true, profile.getProfilesApi().subscribeTopic(profile.getUid(), topic), callback);
    }

    /**
     * Unfollows the topic. The callback (may be null) gets, on the main thread, whether the topic
     * is still followed afterwards. A null topic does nothing.
     */
    public void unsubscribe(String topic, Action1<Boolean> callback) {
        if (topic == null) {
            return;
        }
        ProfileManager profile = ProfileManager.getInstance();
        change(topic, false, profile.getProfilesApi().unsubscribeTopic(profile.getUid(), topic), callback);
    }

    private void change(String topic, boolean follow, Observable<Void> request, Action1<Boolean> callback) {
        request.subscribeOn(Schedulers.io())
                .map(ignored -> {
                    synchronized (this) {
                        // Removing first keeps one copy of each id. A repeated follow does not add
                        // a duplicate, and it moves the id to the end.
                        topics.remove(topic);
                        if (follow) {
                            topics.add(topic);
                        }
                        publish();
                    }
                    return follow;
                })
                .onErrorReturn(error -> {
                    Log.e(TAG, "could not " + (follow ? "follow " : "unfollow ") + topic, error);
                    // When the request fails the list is unchanged, so the callback gets the state
                    // that was kept.
                    return isSubscribed(topic);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscribed -> {
                    if (callback != null) {
                        callback.call(subscribed);
                    }
                });
    }

    private synchronized boolean isSubscribed(String topic) {
        return topics.contains(topic);
    }

    /**
     * Whether the topic is followed, as a subject whose value is the current state.
     */
    public BehaviorSubject<Boolean> getTopicSubject(String topic) {
        BehaviorSubject<Boolean> subject = topicSubjects.get(topic);
        if (subject == null) {
            // Starts with the current state. publish() keeps it up to date afterwards.
            subject = BehaviorSubject.create(isSubscribed(topic));
            topicSubjects.put(topic, subject);
        }
        return subject;
    }

    /**
     * Callers must hold the lock. The copy keeps later changes out of lists subscribers already
     * have.
     */
    private void publish() {
        topicsSubject.onNext(new ArrayList<>(topics));
        for (Map.Entry<String, BehaviorSubject<Boolean>> entry : topicSubjects.entrySet()) {
            // Every per-topic subject gets a value on each publish, even when its state did not
            // change.
            entry.getValue().onNext(topics.contains(entry.getKey()));
        }
    }
}
