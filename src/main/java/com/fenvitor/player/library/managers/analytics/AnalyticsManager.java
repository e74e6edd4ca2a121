/*
 * Each public track method flattens its arguments into alternating key and value pairs and passes
 * them to track, which builds one log line from them. The id helpers reduce model objects to their
 * ids and turn a null object into a null id. Apart from the single instance, nothing is kept
 * between calls.
 */
package com.fenvitor.player.library.managers.analytics;

import android.util.Log;

import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Usage tracking. The code names no place these events go, so each one is only written to the
 * log (tag "AnalyticsManager"), as "name key=value ...". Safe to call from any thread.
 */
public class AnalyticsManager {
    private static final String TAG = AnalyticsManager.class.getSimpleName();

    public enum PlayerAction { PLAY, PAUSE }

    /**
     * Enum constants are logged through toString, so renaming a constant, even the lower-case
     * micro_player, changes the logged text.
     */
    public enum PlayerScreen { micro_player }

    public enum ScreenName { premium }

    private static AnalyticsManager instance;

    /**
     * Null until init has run.
     */
    public static AnalyticsManager getInstance() {
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; later calls keep it.
     */
    public static synchronized void init() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
    }

    /**
     * Reads the arguments two at a time; an odd trailing key with no value is dropped by the i + 1
     * bound. A null value is appended as "null". For example, track("seek", "stream", "s1",
     * "from_ms", 0, "to_ms", 5000) logs "seek stream=s1 from_ms=0 to_ms=5000".
     */
    private void track(String name, Object... keysAndValues) {
        StringBuilder event = new StringBuilder(name);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            event.append(' ').append(keysAndValues[i]).append('=').append(keysAndValues[i + 1]);
        }
        Log.i(TAG, event.toString());
    }

    /**
     * The three overloads let callers pass a missing object; its id is then logged as "null".
     */
    private static String id(Station station) {
        return station == null ? null : station.getId();
    }

    private static String id(Stream stream) {
        return stream == null ? null : stream.getId();
    }

    private static String id(Channel channel) {
        return channel == null ? null : channel.getId();
    }

    public void trackScreenView(ScreenName screen) {
        track("screen_view", "screen", screen);
    }

    public void trackPlayerScreenView(Stream stream) {
        track("player_screen_view", "stream", id(stream));
    }

    public void trackPlayerAction(Station station, PlayerAction action, PlayerScreen screen) {
        track("player_action", "station", id(station), "action", action, "screen", screen);
    }

    public void trackSeekEvent(Stream stream, long fromMs, long toMs) {
        track("seek", "stream", id(stream), "from_ms", fromMs, "to_ms", toMs);
    }

    /**
     * event must not be null, because getEntry is called on it. ms_since_play is the difference of
     * the two elapsed times, e.g. 12000 - 9500 = 2500.
     */
    public void trackExtraErrorPlayerEvent(long nowElapsed, long playStartElapsed, EntryEvent event) {
        track("player_error", "stream", id(event.getEntry()), "state", event.getState(),
                "ms_since_play", nowElapsed - playStartElapsed);
    }

    public void trackAppForegroundTime(long seconds) {
        track("app_foreground_time", "seconds", seconds);
    }

    public void trackAutoPlaySetting(boolean autoplay) {
        track("autoplay_setting", "autoplay", autoplay);
    }

    public void trackChangeLanguageAction(String localizationId) {
        track("change_language", "language", localizationId);
    }

    public void trackPurchaseAction(String stationId, Event.NameEnum action) {
        track("purchase", "station", stationId, "action", action);
    }

    public void trackRewardPopupView(String stationId) {
        track("reward_popup_view", "station", stationId);
    }

    /**
     * A null socialItem logs both name and url as null instead of failing.
     */
    public void trackSocialAction(Station station, SocialItem socialItem) {
        track("social_action", "station", id(station), "name", socialItem == null ? null : socialItem.getName(),
                "url", socialItem == null ? null : socialItem.getUrl());
    }

    public void trackFollowChannel(Channel channel) {
        track("follow_channel", "channel", id(channel));
    }

    public void trackUnFollowChannel(Channel channel) {
        track("unfollow_channel", "channel", id(channel));
    }

    public void trackProgramsListChannelScreenView(Channel channel) {
        track("programs_list_channel_view", "channel", id(channel));
    }

    /**
     * Shares the event name "ad_view" with the overload below, but logs only the station id and ad
     * unit, without ad_config or instance keys.
     */
    public void trackAdView(String stationId, String adUnit) {
        track("ad_view", "station", stationId, "ad_unit", adUnit);
    }

    public void trackAdView(Station station, String adConfigId, String instanceId) {
        track("ad_view", "station", id(station), "ad_config", adConfigId, "instance", instanceId);
    }

    public void trackAdImpression(Station station, String adConfigId, String instanceId) {
        track("ad_impression", "station", id(station), "ad_config", adConfigId, "instance", instanceId);
    }

    public void trackAdClick(Station station, String adConfigId, String instanceId) {
        track("ad_click", "station", id(station), "ad_config", adConfigId, "instance", instanceId);
    }

    public void trackAdLoad(Station station, String adConfigId, String instanceId) {
        track("ad_load", "station", id(station), "ad_config", adConfigId, "instance", instanceId);
    }

    public void trackAdDismissed(Station station, String adConfigId, String instanceId) {
        track("ad_dismissed", "station", id(station), "ad_config", adConfigId, "instance", instanceId);
    }

    public void trackAdRewardSuccess(Station station, String adConfigId, String instanceId) {
        track("ad_reward_success", "station", id(station), "ad_config", adConfigId, "instance", instanceId);
    }

    /**
     * error comes before instanceId here, unlike the other ad methods where instanceId is last;
     * both are Strings, so swapped arguments still compile and only corrupt the log.
     */
    public void trackAdFailed(Station station, String adConfigId, String error, String instanceId) {
        track("ad_failed", "station", id(station), "ad_config", adConfigId, "error", error, "instance", instanceId);
    }

    public void trackAdRewardFailed(Station station, String adConfigId, String error, String instanceId) {
        track("ad_reward_failed", "station", id(station), "ad_config", adConfigId, "error", error, "instance", instanceId);
    }

    /**
     * The video events carry no instance key.
     */
    public void trackAdVideoSuccess(Station station, String adConfigId) {
        track("ad_video_success", "station", id(station), "ad_config", adConfigId);
    }

    public void trackAdVideoDismissed(Station station, String adConfigId) {
        track("ad_video_dismissed", "station", id(station), "ad_config", adConfigId);
    }
}
