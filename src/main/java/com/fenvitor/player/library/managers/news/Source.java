package com.fenvitor.player.library.managers.news;

import java.util.Locale;

/**
 * A news source: an RSS feed (the id is the feed URL), or a station's Facebook or Twitter news
 * from the player API (the id names the page or account). Type is an enum, so two sources of
 * one kind have the same type object.
 */
public class Source {

    /**
     * The names are matched ignoring case against the type of the station's news items.
     */
    public enum Type { RSS, FACEBOOK, TWITTER }

    private final Type type;
    private final String id;
    private final String stationId;

    /**
     * @param type      "rss", "facebook" or "twitter" (any case); another type gives a null type
     * @param stationId the station whose news it is; not needed for RSS (may be null)
     */
    public Source(String type, String id, String stationId) {
        this.type = parseType(type);
        this.id = id;
        this.stationId = stationId;
    }

    private static Type parseType(String type) {
        if (type == null) {
            return null;
        }
        try {
            // Locale.US makes "twitter" upper-case to TWITTER even under a Turkish device locale.
            return Type.valueOf(type.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            // An unknown type leaves the source with a null type, which NewsManager logs and reads
            // as nothing.
            return null;
        }
    }

    public Type getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getStationId() {
        return stationId;
    }

    @Override
    public String toString() {
        return "Source{" + type + ", " + id + ", station " + stationId + "}";
    }
}
