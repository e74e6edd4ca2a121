package com.fenvitor.player.library.managers.station;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.api.StationsApi;
import com.fenvitor.playerlibrary.model.Application;
import com.fenvitor.playerlibrary.model.ChatTopic;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.fenvitor.playerlibrary.model.Station;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Station data from the player API: the station, its layout, its schedule and its topic of the
 * day. Stations are known from the application's station list and from loadStation.
 */
public class StationManager {
    private static final String TAG = StationManager.class.getSimpleName();

    private static StationManager instance;

    private final StationsApi stationsApi;
    private final Map<String, Station> stations = new ConcurrentHashMap<>();
    private final Map<String, Observable<List<ProgramSchedule>>> schedules = new ConcurrentHashMap<>();

    public static StationManager getInstance() {
        return instance;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new StationManager(context.getApplicationContext());
        }
    }

    private StationManager(Context context) {
        stationsApi = new ANRetrofit.Builder<StationsApi>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(StationsApi.class)
                .build()
                .getService();
    }

    /**
     * A station loaded with loadStation or listed by the application; null when unknown.
     */
    public Station getStation(String stationId) {
        // Stations from loadStation are checked first, so they take precedence over the
        // application's listed copy.
        Station station = stationId == null ? null : stations.get(stationId);
        if (station != null) {
            return station;
        }
        // ApplicationManager may not be initialised yet; then only loaded stations are found.
        Application application = ApplicationManager.getInstance() == null ? null : ApplicationManager.getInstance().getApplication();
        if (stationId != null && application != null && application.getStations() != null) {
            for (Station listed : application.getStations()) {
                if (stationId.equals(listed.getId())) {
                    return listed;
                }
            }
        }
        return null;
    }

    /**
     * The station whose channels include the channel; the last station when no loaded station
     * has it.
     */
    public Station getStationForChannel(String channelId) {
        // An unknown channel gives a null station id, so getStation returns null and the last
        // station is used. Both ChannelsManager and ApplicationManager must be initialised.
        String stationId = ChannelsManager.getInstance().getStationIdForChannel(channelId);
        Station station = getStation(stationId);
        return station != null ? station : ApplicationManager.getInstance().getLastStation();
    }

    /**
     * Loads the station (stations/{id}); the result arrives on the main thread and getStation
     * knows it from then on.
     */
    public Observable<Station> loadStation(String stationId) {
        // Not cached: each subscription requests again. The station is stored on the io thread,
        // under the id asked for, before the result reaches the main thread.
        return stationsApi.getStation(stationId)
                .subscribeOn(Schedulers.io())
                .doOnNext(station -> {
                    if (station != null) {
                        stations.put(stationId, station);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The station's screen layout (stations/{id}/layout) as plain JSON values for
     * JSONParser.parseJSON(Map), on the main thread.
     */
    public Observable<Map<String, Object>> getStationLayout(String stationId) {
        // Errors pass straight to the subscriber; nothing here catches them.
        return stationsApi.getStationLayout(stationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The station's whole schedule, on the main thread. It is loaded once and kept; null when it
     * cannot be loaded (a later subscription tries again).
     */
    public Subscription subscribeToScheduleTable(String stationId, Action1<List<ProgramSchedule>> onNext) {
        Observable<List<ProgramSchedule>> schedule = schedules.get(stationId);
        if (schedule == null) {
            // A null body becomes an empty list, so a null reaching onNext always means failure.
            // replay(1).autoConnect starts the request on the first subscription, and later ones
            // get the kept list.
            schedule = stationsApi.getScheduleTable(stationId)
                    .subscribeOn(Schedulers.io())
                    .map(list -> list == null ? new ArrayList<ProgramSchedule>() : list)
                    .onErrorReturn(error -> {
                        Log.e(TAG, "could not load the schedule of " + stationId, error);
                        // Removing the entry lets a later call retry; anyone holding this schedule
                        // still gets the null replayed.
                        schedules.remove(stationId);
                        return null;
                    })
                    .replay(1)
                    .autoConnect();
            schedules.put(stationId, schedule);
        }
        return schedule.observeOn(AndroidSchedulers.mainThread()).subscribe(onNext);
    }

    /**
     * The station's current topic of the day, on the main thread; null when there is none or it
     * cannot be loaded.
     */
    public Subscription subscribeToTopicOfDay(String stationId, Action1<ChatTopic> onNext) {
        return stationsApi.getTopicOfDay(stationId)
                .subscribeOn(Schedulers.io())
                .onErrorReturn(error -> {
                    Log.e(TAG, "could not load the topic of the day of " + stationId, error);
                    // A failure reaches onNext as null, and the stream then completes.
                    return null;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext);
    }

    /**
     * Forgets the loaded stations and schedules (their texts are in the old language).
     */
    public void clean() {
        // The next request for any station or schedule goes to the API again.
        stations.clear();
        schedules.clear();
    }
}
