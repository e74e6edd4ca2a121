package com.fenvitor.player.library.managers.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.restrict.RestrictionsManager;
import com.fenvitor.player.library.ui.engine.views.player.AlarmScheduler;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Entry point of playback. Callers ask for play, pause, stop and seek; these go as EntryActions to
 * ExoPlayerService, whose players answer with EntryEvents and ProgressEvents that subscribers get
 * here. Actions and events are handed over on the main thread, because the players and most
 * subscribers may only be used from it: a call from the main thread is delivered at once, a call
 * from any other thread is posted to it.
 */
public class PlayerManager {

    private static final String TAG = PlayerManager.class.getSimpleName();

    /**
     * Appended to the id of the copy of a stream that plays its ad-full URL.
     */
    private static final String AD_FULL_SUFFIX = "_adfull";

    public enum PlaybackLocation {
        LOCAL
    }

    private static PlayerManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Subject<EntryEvent, EntryEvent> entryEventSubject;
    /**
     * Serialized, so onNext calls from several threads are delivered one at a time.
     */
    private final Subject<EntryAction, EntryAction> entryActionSubject =
            new SerializedSubject<>(PublishSubject.<EntryAction>create());
    private final Subject<ProgressEvent, ProgressEvent> progressEventSubject =
            new SerializedSubject<>(PublishSubject.<ProgressEvent>create());

    /**
     * Actions sent while the service has not subscribed yet; they are delivered once it does.
     * Touched on the main thread only.
     */
    private final List<EntryAction> pendingActions = new ArrayList<>();
    /**
     * Set once and never reset; the binding stays for the life of the process.
     */
    private boolean serviceBound = false;

    /**
     * Volatile because players and callers on other threads read it; it is set at once, before the
     * event reaches subscribers.
     */
    private volatile EntryEvent lastEvent = new EntryEvent(null, EntryEvent.State.NONE, 0);
    /**
     * Set by the playback service; play() prefers its entry over lastStream.
     */
    private EntryPlayer entryPlayer;
    private Stream lastStream;
    // a stream whose start waits for a pre-roll ad
    private Stream pendingStream;

    /**
     * Creates the manager once per process. Later calls keep the existing manager, whose
     * subscribers (the playback service among them) stay valid.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new PlayerManager(context.getApplicationContext());
        }
    }

    public static PlayerManager getInstance() {
        return instance;
    }

    private PlayerManager(Context context) {
        this.context = context;
        // New subscribers get the current state first.
        entryEventSubject = new SerializedSubject<>(BehaviorSubject.create(lastEvent));
    }

    /**
     * Brings up the playback service for the first action. By then the library has normally
     * finished initialising, which the service waits for otherwise. The binding is kept for the
     * life of the process: unbinding the last client of a service that was never started destroys
     * it, and the service's onDestroy kills the process.
     */
    private void bindService() {
        // Set before binding, so actions queued while the service comes up do not bind again.
        serviceBound = true;
        context.bindService(new Intent(context, ExoPlayerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "playback service connected");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "playback service disconnected");
            }
        }, Context.BIND_AUTO_CREATE);
    }

    private void onMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    // Events

    public Subscription subscribeToEntryEvents(Action1<EntryEvent> onEvent) {
        return entryEventSubject.subscribe(onEvent);
    }

    public Subscription subscribeToProgressEvents(Action1<ProgressEvent> onProgress) {
        return progressEventSubject.subscribe(onProgress);
    }

    /**
     * The event is the last one at once, so a player reading getLastEvent right after this call
     * sees it; subscribers get it on the main thread.
     */
    public void updateEntry(EntryEvent entryEvent) {
        Log.d(TAG, "updateEntry " + entryEvent);
        lastEvent = entryEvent;
        // From another thread, subscribers get the event after it has already become the last one,
        // so getLastEvent can be ahead of what they have seen.
        onMainThread(() -> entryEventSubject.onNext(entryEvent));
    }

    public void updateProgress(ProgressEvent progressEvent) {
        onMainThread(() -> progressEventSubject.onNext(progressEvent));
    }

    /**
     * Never null: an event with no entry and state NONE until a player reports.
     */
    public EntryEvent getLastEvent() {
        return lastEvent;
    }

    public boolean isPlaying() {
        // Preparing and paused count as not playing.
        return lastEvent.getState() == EntryEvent.State.STARTED;
    }

    public boolean isStreamPlaying(String id) {
        EntryEvent event = lastEvent;
        return event.getState() == EntryEvent.State.STARTED
                && event.getEntry() != null
                && id != null
                && id.equals(event.getEntry().getId());
    }

    // Actions

    /**
     * Actions sent before the first subscription are delivered to it once the subscriber has
     * finished setting up (posted to the main thread).
     */
    public Subscription subscribeToEntryAction(Action1<EntryAction> onAction) {
        Subscription subscription = entryActionSubject.subscribe(onAction);
        // Posted, so the subscriber finishes its own setup before the queued actions reach it.
        // Until then sendAction keeps queueing, because the list is not empty, which keeps the
        // order.
        mainHandler.post(() -> {
            // Copied and cleared first, so actions sent from a subscriber during delivery do not
            // change the list being walked.
            List<EntryAction> actions = new ArrayList<>(pendingActions);
            pendingActions.clear();
            for (EntryAction action : actions) {
                entryActionSubject.onNext(action);
            }
        });
        return subscription;
    }

    private void sendAction(EntryAction action) {
        Log.d(TAG, "sendAction " + action);
        onMainThread(() -> {
            // behind the actions still waiting, to keep the order
            if (entryActionSubject.hasObservers() && pendingActions.isEmpty()) {
                entryActionSubject.onNext(action);
            } else {
                pendingActions.add(action);
                // Only the first queued action binds; the binding is never undone.
                if (!serviceBound) {
                    bindService();
                }
            }
        });
    }

    /**
     * Plays a stream the user or an ad flow asked for. A restricted stream opens the restriction
     * dialog instead; a pre-roll ad that takes over playback starts the stream later, through
     * playCurrent or another play call.
     */
    public void play(Stream stream) {
        // The stream must not be null.
        Log.d(TAG, "play " + stream.getId());
        RestrictionsManager restrictionsManager = RestrictionsManager.getInstance();
        // With no restrictions manager yet, nothing is restricted.
        if (restrictionsManager != null && restrictionsManager.isPlayRestricted(stream)) {
            restrictionsManager.showRestrictionDialog(stream, restrictionsManager.getAppRestriction());
            return;
        }
        // Asked before the last stream changes, since the ads compare the stream with it.
        if (AdsManager.getInstance() != null && AdsManager.getInstance().showPrerollAds(stream)) {
            // A later play call replaces a stream still waiting; only the last one starts through
            // playCurrent.
            pendingStream = stream;
            return;
        }
        start(stream);
    }

    /**
     * Plays the stream that waited for an ad, or else the last one, without the pre-roll logic.
     */
    public void playCurrent() {
        Stream stream = pendingStream != null ? pendingStream : lastStream;
        if (stream != null) {
            start(stream);
        }
    }

    private void start(Stream stream) {
        // Cleared so a later playCurrent plays this stream, not an older waiting one.
        pendingStream = null;
        // A new stream is announced with NONE, which the ads turn into a stream change.
        if (lastStream == null || !stream.getId().equals(lastStream.getId())) {
            // For the same id no NONE is sent, so replaying a stream is no stream change; its
            // ad-full copy has another id and counts as one.
            updateEntry(new EntryEvent(stream, EntryEvent.State.NONE, 0));
        }
        lastStream = stream;
        sendAction(new EntryAction(EntryAction.Action.PLAY, stream));
    }

    /**
     * Resumes the current entry.
     */
    public void play() {
        // Skips the restriction and pre-roll checks, like playCurrent.
        Stream stream = entryPlayer != null ? entryPlayer.getEntry() : lastStream;
        if (stream != null) {
            sendAction(new EntryAction(EntryAction.Action.PLAY, stream));
        }
    }

    /**
     * A tap on play.
     */
    public void triggerPlay(Stream stream) {
        play(stream);
    }

    /**
     * A tap on pause: pauses that stream and gives the pause ad its turn.
     */
    public void triggerPause(Stream stream) {
        // The pause goes out before the ad is asked for.
        sendAction(new EntryAction(EntryAction.Action.PAUSE, stream));
        if (AdsManager.getInstance() != null) {
            AdsManager.getInstance().playPauseAd();
        }
    }

    /**
     * Pauses whatever plays.
     */
    public void pause() {
        // A null entry means whatever plays.
        sendAction(new EntryAction(EntryAction.Action.PAUSE, null));
    }

    /**
     * Stops the stream; a live stream disconnects and starts again at the live edge on resume.
     */
    public void stop() {
        sendAction(new EntryAction(EntryAction.Action.STOP, null));
    }

    /**
     * Stops and releases the player before another station is opened.
     */
    public void stopStreamStation() {
        sendAction(new EntryAction(EntryAction.Action.STOP_STREAM_STATION, null));
    }

    public void seek(int seconds) {
        sendAction(new EntryAction(EntryAction.Action.SEEK, null, seconds));
    }

    public void forward(int seconds) {
        sendAction(new EntryAction(EntryAction.Action.FORWARD, null, seconds));
    }

    public void backward(int seconds) {
        sendAction(new EntryAction(EntryAction.Action.BACKWARD, null, seconds));
    }

    /**
     * Plays the stream of the alarm that fired, or the last station's live stream when the alarm
     * has none. May run in a process that has just started.
     */
    public void playAlarmStream() {
        // Null when the alarm carries no stream.
        Stream stream = AlarmScheduler.onAlarmFired(context);
        if (stream == null && ChannelsManager.getInstance() != null) {
            // In a process that has just started, the channels manager may not exist yet; then
            // only the alarm's own stream can play.
            stream = ChannelsManager.getInstance().getLiveStream(ApplicationManager.getLastStationId());
        }
        if (stream != null) {
            // Goes through play, so restrictions and pre-roll ads apply to alarms too.
            play(stream);
        } else {
            Log.e(TAG, "No stream to play for the alarm");
        }
    }

    // State of the player

    public void setEntryPlayer(EntryPlayer entryPlayer) {
        this.entryPlayer = entryPlayer;
    }

    public Stream getLastStream() {
        return lastStream;
    }

    public PlaybackLocation getPlaybackLocation() {
        return PlaybackLocation.LOCAL;
    }

    // Ad-full streams

    /**
     * A copy of the stream that plays its ad-full URL, with the id marked as the ad-full variant.
     */
    public Stream createAdFullStream(Stream stream) {
        Stream adFull = new Stream();
        // E.g. the id "abc" becomes "abc_adfull"; only the listed fields are copied, so the copy's
        // own ad-full URL is not set.
        adFull.setId(stream.getId() + AD_FULL_SUFFIX);
        adFull.setUrl(stream.getUrlAdFull());
        adFull.setName(stream.getName());
        adFull.setImage(stream.getImage());
        adFull.setType(stream.getType());
        adFull.setLive(stream.getLive());
        adFull.setChannel(stream.getChannel());
        adFull.setCreationTime(stream.getCreationTime());
        adFull.setDuration(stream.getDuration());
        return adFull;
    }

    public boolean streamWithSameIdIgnoreAdfull(String id, String otherId) {
        // Null never matches; e.g. "abc" and "abc_adfull" match.
        return id != null && otherId != null && withoutAdFull(id).equals(withoutAdFull(otherId));
    }

    private static String withoutAdFull(String id) {
        // Strips one suffix only: "abc_adfull_adfull" becomes "abc_adfull".
        return id.endsWith(AD_FULL_SUFFIX) ? id.substring(0, id.length() - AD_FULL_SUFFIX.length()) : id;
    }
}
