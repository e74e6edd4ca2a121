/*
 * Hands out two per-stream feeds to views in this package: a track list fetched through a
 * Retrofit-built StreamsApi, and a live current-track feed that other code pushes into. Both are
 * keyed by stream id and built lazily on first request, then reused for later requests with the
 * same id. Items are delivered on the Android main thread, and each subscriber gets back a
 * Subscription to release.
 */
package com.fenvitor.player.library.ui.engine.views.music;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.playerlibrary.api.StreamsApi;
import com.fenvitor.playerlibrary.model.MusicTrack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

/**
 * Process-wide singleton that caches one track-list request and one live-track subject per stream
 * id. The maps are plain HashMaps, so callers are expected to stay on one thread.
 */
public class MusicTracksManager {

    /**
     * Last argument of the single getTracks call, passed after 0; the same value is used for every
     * stream.
     */
    private static final int TRACKS_SIZE = 10;

    /**
     * Null until initialize runs; calling initialize again replaces the instance and with it both
     * caches.
     */
    private static MusicTracksManager instance;

    /**
     * Caches the composed observable, not the fetched list, so each later subscribe for the same
     * id goes through the same chain.
     */
    private Map<String, Observable<List<MusicTrack>>> tracksObservables = new HashMap<>();
    private Map<String, ReplaySubject<MusicTrack>> updateLiveTrackSubjects = new HashMap<>();
    private ANRetrofit<StreamsApi> anRetrofit;

    /**
     * The Context is only used to read the API base URL resource and is not kept.
     */
    private MusicTracksManager(Context context) {
        anRetrofit = new ANRetrofit.Builder<StreamsApi>()
            .baseUrl(context.getString(R.string.an_player_api))
            .setService(StreamsApi.class).build();
    }

    public static void initialize(Context context) {
        instance = new MusicTracksManager(context);
    }

    public static MusicTracksManager getInstance() {
        return instance;
    }

    private Observable<List<MusicTrack>> getMusicTracksObservable(String streamId) {
        Observable<List<MusicTrack>> observable = tracksObservables.get(streamId);
        if(observable == null) {
            observable = anRetrofit.getService()
                .getTracks(streamId, 0, TRACKS_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
            tracksObservables.put(streamId, observable);

        }
        return observable;
    }

    Subscription subscribeToMusicTracks(String streamId, Action1<List<MusicTrack>> onNext) {
        return getMusicTracksObservable(streamId)
            .subscribe(onNext, throwable -> throwable.printStackTrace());
    }

    /**
     * Creates the stream's subject if needed, so a track pushed before anyone subscribes is still
     * kept for the first subscriber.
     */
    public void updateLiveMusicTrack(MusicTrack musicTrack, String streamId) {
        getLiveMusicTrackSubject(streamId).onNext(musicTrack);
    }

    private ReplaySubject<MusicTrack> getLiveMusicTrackSubject(String streamId) {
        ReplaySubject<MusicTrack> subject = updateLiveTrackSubjects.get(streamId);
        if (subject == null) {
            // Size 1 keeps just the latest track: after pushes A then B, a new subscriber receives
            // B and then any later pushes.
            subject = ReplaySubject.createWithSize(1);
            updateLiveTrackSubjects.put(streamId, subject);
        }
        return subject;
    }

    private Observable<MusicTrack> getLiveMusicTrackObservable(String streamId) {
        // subscribeOn moves the subscribe call onto an io thread; observeOn delivers each track on
        // the main thread.
        return getLiveMusicTrackSubject(streamId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    Subscription subscribeToLiveMusicTrack(String streamId, Action1<MusicTrack> onNext) {
        return getLiveMusicTrackObservable(streamId)
            .subscribe(onNext, throwable -> throwable.printStackTrace());
    }

    GradientDrawable getGradientDrawable(List<String> colors) {
        // Needs at least two entries, each a string Color.parseColor accepts, or it throws;
        // entries past the second are ignored.
        return new GradientDrawable(GradientDrawable.Orientation.TL_BR,
            new int[]{Color.parseColor(colors.get(0)), Color.parseColor(colors.get(1))});
    }
}
