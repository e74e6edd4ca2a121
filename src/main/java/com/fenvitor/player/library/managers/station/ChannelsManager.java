package com.fenvitor.player.library.managers.station;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.playerlibrary.api.StationsApi;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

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
 * The stations' channels (programs) and their streams, loaded from the player API
 * (stations/{id}/channels) once per station and kept in memory; the stream quality the user
 * chose, kept on the device.
 */
public class ChannelsManager {
    private static final String TAG = ChannelsManager.class.getSimpleName();
    private static final String PREFS = "channels";
    private static final String KEY_QUALITY = "quality";

    /**
     * The names are stored in preferences, so renaming a constant makes valueOf throw on an older
     * stored name.
     */
    public enum Quality { High, Med, Low }

    private static ChannelsManager instance;

    private final SharedPreferences preferences;
    private final StationsApi stationsApi;
    /**
     * Finished results per station. The lookups below search only these, so they know a station
     * only once its load has delivered.
     */
    private final Map<String, List<Channel>> channelsByStation = new ConcurrentHashMap<>();
    /**
     * One shared load per station, kept so that later subscriptions reuse it instead of requesting
     * again.
     */
    private final Map<String, Observable<List<Channel>>> loads = new ConcurrentHashMap<>();

    public static ChannelsManager getInstance() {
        return instance;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ChannelsManager(context.getApplicationContext());
        }
    }

    private ChannelsManager(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        stationsApi = new ANRetrofit.Builder<StationsApi>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(StationsApi.class)
                .build()
                .getService();
    }

    public Quality getQuality() {
        return Quality.valueOf(preferences.getString(KEY_QUALITY, Quality.High.name()));
    }

    public void setQuality(Quality quality) {
        preferences.edit().putString(KEY_QUALITY, quality.name()).apply();
    }

    /**
     * The station's channels, on the main thread; an empty list when they cannot be loaded (a
     * later subscription tries again).
     */
    public Subscription subscribeToChannels(String stationId, Action1<List<Channel>> onNext) {
        // Delivered on the main thread; the kept result arrives again for each new subscription.
        return channels(stationId).observeOn(AndroidSchedulers.mainThread()).subscribe(onNext);
    }

    /**
     * Starts loading the station's channels, so that the lookups below know them.
     */
    public void loadChannels(String stationId) {
        // The subscription is not kept; the load still runs to completion and fills the lookup
        // maps.
        channels(stationId).subscribe(channels -> Log.d(TAG, channels.size() + " channels of " + stationId));
    }

    private Observable<List<Channel>> channels(String stationId) {
        Observable<List<Channel>> load = loads.get(stationId);
        if (load == null) {
            // replay(1).autoConnect starts the request on the first subscription and hands its one
            // list to every later one. doOnNext sits before onErrorReturn, so the empty fallback
            // is never stored as the station's channels.
            load = stationsApi.getChannels(stationId)
                    .subscribeOn(Schedulers.io())
                    .map(channels -> channels == null ? new ArrayList<Channel>() : channels)
                    .doOnNext(channels -> channelsByStation.put(stationId, channels))
                    .onErrorReturn(error -> {
                        Log.e(TAG, "could not load the channels of " + stationId, error);
                        // Dropping the load lets the next call request again; anyone holding the
                        // failed load still gets the empty list.
                        loads.remove(stationId);
                        return new ArrayList<>();
                    })
                    .replay(1)
                    .autoConnect();
            loads.put(stationId, load);
        }
        return load;
    }

    /**
     * A loaded channel; null when unknown.
     */
    public Channel getChannel(String channelId) {
        if (channelId == null) {
            return null;
        }
        // Every loaded station is searched; when one id appears in several stations, the map's
        // iteration order decides.
        for (List<Channel> channels : channelsByStation.values()) {
            for (Channel channel : channels) {
                if (channelId.equals(channel.getId())) {
                    return channel;
                }
            }
        }
        return null;
    }

    /**
     * A stream of a loaded channel; null when unknown.
     */
    public Stream getStream(String streamId) {
        if (streamId == null) {
            return null;
        }
        for (List<Channel> channels : channelsByStation.values()) {
            for (Channel channel : channels) {
                // Channels with a null stream list are skipped rather than failing the search.
                if (channel.getStreams() == null) {
                    continue;
                }
                for (Stream stream : channel.getStreams()) {
                    if (streamId.equals(stream.getId())) {
                        return stream;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The first live stream of the station's loaded channels; null when it has none.
     */
    public Stream getLiveStream(String stationId) {
        // Only loaded channels count, so this is null until the station's load has delivered.
        List<Channel> channels = stationId == null ? null : channelsByStation.get(stationId);
        if (channels == null) {
            return null;
        }
        for (Channel channel : channels) {
            if (channel.getStreams() == null) {
                continue;
            }
            for (Stream stream : channel.getStreams()) {
                if (stream.getLive()) {
                    return stream;
                }
            }
        }
        return null;
    }

    /**
     * The id of the station whose loaded channels include the channel; null when unknown.
     */
    String getStationIdForChannel(String channelId) {
        for (Map.Entry<String, List<Channel>> entry : channelsByStation.entrySet()) {
            for (Channel channel : entry.getValue()) {
                if (channel.getId() != null && channel.getId().equals(channelId)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /**
     * The stream's image, else its channel's, else its station's logo; null when there is none.
     */
    public String getImageForStream(Stream stream) {
        if (stream == null) {
            return null;
        }
        // An empty image string counts as missing, just like null.
        if (!TextUtils.isEmpty(stream.getImage())) {
            return stream.getImage();
        }
        Channel channel = stream.getChannel();
        if (channel == null) {
            return null;
        }
        if (!TextUtils.isEmpty(channel.getImage())) {
            return channel.getImage();
        }
        // getStationForChannel falls back to the last station when the channel's station is
        // unknown.
        Station station = StationManager.getInstance().getStationForChannel(channel.getId());
        return station == null || station.getImages() == null ? null : station.getImages().getLogo();
    }

    /**
     * Forgets the loaded channels (their texts are in the old language).
     */
    public void clean() {
        // The next subscription or load for any station requests again.
        loads.clear();
        channelsByStation.clear();
    }
}
