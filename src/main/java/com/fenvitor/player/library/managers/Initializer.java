package com.fenvitor.player.library.managers;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.directory.RealmStationManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.views.music.MusicTracksManager;
import com.fenvitor.player.library.ui.engine.views.poll.PollManager;
import com.fenvitor.player.library.ui.engine.views.rating.AppRater;
import com.fenvitor.player.library.utils.Profiler;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.AsyncSubject;

/**
 * Starts the library. initialize (main thread) creates every manager in the order their
 * constructors need, then loads in the background: a HEAD request to warm the connection, the
 * texts of the current language, and the application configuration. The outcome is true once
 * the configuration is loaded, false when it could not be.
 */
public class Initializer {
    private static final String TAG = Initializer.class.getSimpleName();

    /**
     * Set once by initialize and never cleared; clean keeps it.
     */
    private static Initializer instance;

    private final Context context;
    /**
     * Volatile: finish writes it on an io thread and isInitialized may read it on any thread.
     */
    private volatile boolean initialized;
    /**
     * running and outcome are guarded by this instance's lock.
     */
    private boolean running;
    private AsyncSubject<Boolean> outcome;

    /**
     * Null until initialize has run.
     */
    public static Initializer getInstance() {
        return instance;
    }

    /**
     * Runs once per process, on the main thread; later calls do nothing.
     */
    public static void initialize(android.app.Application application) {
        if (instance != null) {
            return;
        }
        // The instance lives as long as the process, so it keeps only the application context.
        instance = new Initializer(application.getApplicationContext());
        instance.createManagers();
        // The managers must exist before the first attempt, because load uses them.
        instance.retryInitialization();
    }

    private Initializer(Context context) {
        this.context = context;
    }

    private void createManagers() {
        // Ended at the end of load, only when the configuration has loaded.
        Profiler.getInstance().start("application:load");
        AppStateManager.init(context);
        // ANRetrofit.init reads RetrofitUtils; its interceptors read ProfileManager and
        // LocalizationManager on every request.
        RetrofitUtils.init(context);
        ProfileManager.init(context);
        LocalizationManager.init(context);
        ANRetrofit.init(context);
        ANRetrofit.initObjectMapper();
        // Everything below builds its services with ANRetrofit, so it comes after init.
        StringsManager.init(context);
        ApplicationManager.init(context);
        AnalyticsManager.init();
        StationManager.init(context);
        ChannelsManager.init(context);
        TopicsManager.init();
        NotificationManager.init();
        RealmStationManager.init(context);
        RecordingsManager.init(context);
        NewsManager.init(context);
        SmartNewsManager.init(context);
        GlideManager.initialize(context);
        PlayerManager.initialize(context);
        PollManager.initialize(context);
        MusicTracksManager.initialize(context);
        // Needs PlayerManager, AppStateManager and ApplicationManager; must be made only once.
        AdsManager.initialize(context);
        AppRater.init(context);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The callback gets the outcome of the current attempt once, on the main thread: at once when
     * the attempt has finished, otherwise when it finishes. After a retry, subscribe again for
     * the new outcome.
     */
    public Subscription subscribe(Action1<Boolean> callback) {
        AsyncSubject<Boolean> attempt;
        synchronized (this) {
            attempt = outcome;
        }
        // An AsyncSubject replays its last value to subscribers that come after completion, which
        // gives the at-once case.
        return attempt.observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    /**
     * Starts a new attempt at loading (the first one starts from initialize); does nothing while
     * an attempt is running.
     */
    public synchronized void retryInitialization() {
        if (running) {
            return;
        }
        running = true;
        // isInitialized is false from here until this attempt succeeds.
        initialized = false;
        AsyncSubject<Boolean> attempt = AsyncSubject.create();
        // A fresh subject for each attempt: subscribers of an earlier one keep its outcome.
        outcome = attempt;
        Observable.fromCallable(this::load)
                .subscribeOn(Schedulers.io())
                .subscribe(ok -> finish(attempt, ok));
    }

    private boolean load() {
        ANRetrofit.headInit(context);
        // Failures here do not fail the attempt; StringsManager keeps its previous or built-in
        // texts.
        StringsManager.getInstance().load(RetrofitUtils.getInstance().getAppId());
        try {
            // Only the configuration decides the outcome; a RuntimeException from it makes the
            // attempt fail.
            ApplicationManager.getInstance().load();
        } catch (RuntimeException e) {
            Log.e(TAG, "could not load the application", e);
            return false;
        }
        String stationId = ApplicationManager.getLastStationId();
        // Null when nothing was chosen yet and the loaded application lists no stations.
        if (stationId != null) {
            ChannelsManager.getInstance().loadChannels(stationId);
        }
        Profiler.getInstance().end("application:load");
        return true;
    }

    private void finish(AsyncSubject<Boolean> attempt, boolean ok) {
        synchronized (this) {
            // Both flags change under the lock before the outcome goes out, so a retry started
            // from a callback is not ignored.
            initialized = ok;
            running = false;
        }
        Log.d(TAG, "initialization " + (ok ? "done" : "failed"));
        // An AsyncSubject emits nothing until onCompleted, and then only the last value.
        attempt.onNext(ok);
        attempt.onCompleted();
    }

    /**
     * Forgets what depends on the language (texts, station data), so that the next
     * retryInitialization loads it again; the managers themselves stay.
     */
    public static void clean() {
        if (instance == null) {
            return;
        }
        // Writes only the flag; running and the current outcome are left as they are.
        instance.initialized = false;
        StringsManager.getInstance().clean();
        StationManager.getInstance().clean();
        ChannelsManager.getInstance().clean();
    }
}
