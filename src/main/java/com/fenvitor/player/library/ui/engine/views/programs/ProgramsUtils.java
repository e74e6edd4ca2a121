package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Turns a station's channels into what a programs list shows.
 */
public class ProgramsUtils {

    public static final String TYPE_LIVE = "live";
    public static final String TYPE_ON_DEMAND = "ondemand";
    public static final String CONTENT_TYPE_AUDIO = "audio";
    public static final String CONTENT_TYPE_VIDEO = "video";

    /**
     * Newest creation time first; streams without one go after those with one.
     */
    private static final Comparator<Stream> NEWEST_FIRST = (a, b) -> compareDates(b.getCreationTime(), a.getCreationTime());

    /**
     * Keeps only the streams named in streamIds (all when null) that are not in hiddenStreamIds
     * (none hidden when null), and drops channels left without streams. The given channels are
     * not changed: a channel that loses streams is returned as a copy.
     */
    public static List<Channel> filterChannels(List<Channel> channels, List<String> streamIds, List<String> hiddenStreamIds) {
        // channels must not be null. A channel with null streams keeps nothing and is dropped.
        // Streams a, b, c with ids [a, b] and hidden [b] give a copy holding only a.
        List<Channel> result = new ArrayList<>();
        for (Channel channel : channels) {
            List<Stream> streams = channel.getStreams() == null ? new ArrayList<>() : channel.getStreams();
            List<Stream> kept = new ArrayList<>();
            for (Stream stream : streams) {
                if ((streamIds == null || streamIds.contains(stream.getId()))
                        && (hiddenStreamIds == null || !hiddenStreamIds.contains(stream.getId()))) {
                    kept.add(stream);
                }
            }
            if (kept.isEmpty()) {
                continue;
            }
            // The same size means nothing was dropped, so the original channel is reused.
            result.add(kept.size() == streams.size() ? channel : copyWithStreams(channel, kept));
        }
        return result;
    }

    /**
     * Any other type, null included, counts as audio.
     */
    public static boolean isVideoStream(Stream stream) {
        Stream.TypeEnum type = stream.getType();
        return type == Stream.TypeEnum.MP4 || type == Stream.TypeEnum.MPG
                || type == Stream.TypeEnum.YOUTUBE || type == Stream.TypeEnum.DAILYMOTION;
    }

    public static Builder builder(List<Channel> channels) {
        return new Builder(channels);
    }

    private static Channel copyWithStreams(Channel channel, List<Stream> streams) {
        // Only id, name, description, image, the premium flag and the kept streams are carried
        // over.
        Channel copy = new Channel();
        copy.setId(channel.getId());
        copy.setName(channel.getName());
        copy.setDescription(channel.getDescription());
        copy.setImage(channel.getImage());
        copy.setPremiumContent(channel.getPremiumContent());
        copy.setStreams(streams);
        return copy;
    }

    /**
     * Null is the smallest date: null against a date gives -1, two nulls give 0. NEWEST_FIRST
     * swaps the arguments, so undated streams go last.
     */
    private static int compareDates(Date a, Date b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }

    /**
     * Builds the list a programs list shows.
     * <ul>
     * <li>type: "live" keeps live streams, "ondemand" the others; anything else keeps all.</li>
     * <li>contentType: "audio" or "video" keeps only that kind; anything else keeps all.</li>
     * <li>sort: newest first (channels by their newest stream).</li>
     * <li>considerPosition: streams stay grouped by channel, in the station's channel order;
     * otherwise all streams form one list.</li>
     * <li>considerPositionOnSort: sorting leaves live streams in front in the station's order and
     * sorts only the others.</li>
     * <li>lowPriorityIds: streams (or channels) with these ids go last.</li>
     * </ul>
     * build() gives a List of Channel when showChannel is set (channels without a kept stream are
     * left out), otherwise a List of Stream.
     */
    public static class Builder {
        private final List<Channel> channels;
        private boolean showChannel;
        private String type;
        private String contentType;
        private List<String> lowPriorityIds;
        private boolean sort = true;
        private boolean considerPosition;
        private boolean considerPositionOnSort = true;

        Builder(List<Channel> channels) {
            this.channels = channels;
        }

        public Builder withShowChannel(boolean showChannel) {
            this.showChannel = showChannel;
            return this;
        }

        public Builder withType(String type) {
            this.type = type;
            return this;
        }

        public Builder withContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder withLowPriorityIds(List<String> lowPriorityIds) {
            this.lowPriorityIds = lowPriorityIds;
            return this;
        }

        public Builder withSort(boolean sort) {
            this.sort = sort;
            return this;
        }

        public Builder withConsiderPosition(boolean considerPosition) {
            this.considerPosition = considerPosition;
            return this;
        }

        public Builder withConsiderPositionOnSort(boolean considerPositionOnSort) {
            this.considerPositionOnSort = considerPositionOnSort;
            return this;
        }

        /**
         * Raw list: callers cast to Channel or Stream according to showChannel.
         */
        public List build() {
            if (showChannel) {
                return buildChannels();
            }
            List<Stream> result = new ArrayList<>();
            // Sorting happens inside each channel here, and over the whole merged list otherwise.
            if (considerPosition) {
                for (Channel channel : channels) {
                    result.addAll(sortStreams(keptStreams(channel)));
                }
            } else {
                for (Channel channel : channels) {
                    result.addAll(keptStreams(channel));
                }
                result = sortStreams(result);
            }
            // Applied after sorting, so low priority outranks dates and live position.
            return lowPriorityLast(result, s -> s.getId());
        }

        private List<Channel> buildChannels() {
            List<Channel> result = new ArrayList<>();
            for (Channel channel : channels) {
                List<Stream> kept = keptStreams(channel);
                if (kept.isEmpty()) {
                    continue;
                }
                List<Stream> all = channel.getStreams();
                // kept is not empty here, so the channel's stream list is not null.
                result.add(kept.size() == all.size() ? channel : copyWithStreams(channel, kept));
            }
            if (sort) {
                // Channels are sorted by date only; considerPositionOnSort does not apply to them.
                Collections.sort(result, (a, b) -> NEWEST_FIRST.compare(newest(a), newest(b)));
            }
            return lowPriorityLast(result, c -> c.getId());
        }

        private Stream newest(Channel channel) {
            // The smallest under NEWEST_FIRST is the newest stream. The list holds the original
            // channel only when nothing was dropped, so only kept streams count. It is never empty
            // here.
            return Collections.min(channel.getStreams(), NEWEST_FIRST);
        }

        private List<Stream> keptStreams(Channel channel) {
            List<Stream> kept = new ArrayList<>();
            if (channel.getStreams() == null) {
                return kept;
            }
            for (Stream stream : channel.getStreams()) {
                // Matching ignores case; a null or unknown type or contentType matches neither
                // constant and keeps every stream.
                if (TYPE_LIVE.equalsIgnoreCase(type) && !stream.getLive()) {
                    continue;
                }
                if (TYPE_ON_DEMAND.equalsIgnoreCase(type) && stream.getLive()) {
                    continue;
                }
                if (CONTENT_TYPE_VIDEO.equalsIgnoreCase(contentType) && !isVideoStream(stream)) {
                    continue;
                }
                if (CONTENT_TYPE_AUDIO.equalsIgnoreCase(contentType) && isVideoStream(stream)) {
                    continue;
                }
                kept.add(stream);
            }
            return kept;
        }

        /**
         * Collections.sort is stable, so equal dates keep their input order. Live L, March P1,
         * January P2 give L, P1, P2; L stays first in input order.
         */
        private List<Stream> sortStreams(List<Stream> streams) {
            if (!sort) {
                return streams;
            }
            List<Stream> front = new ArrayList<>();
            List<Stream> sorted = new ArrayList<>();
            for (Stream stream : streams) {
                (considerPositionOnSort && stream.getLive() ? front : sorted).add(stream);
            }
            Collections.sort(sorted, NEWEST_FIRST);
            front.addAll(sorted);
            return front;
        }

        private <T> List<T> lowPriorityLast(List<T> items, IdOf<T> idOf) {
            // With no ids, the same list instance is returned.
            if (lowPriorityIds == null || lowPriorityIds.isEmpty()) {
                return items;
            }
            List<T> result = new ArrayList<>();
            List<T> last = new ArrayList<>();
            // A stable split: items keep their relative order within both groups.
            for (T item : items) {
                (lowPriorityIds.contains(idOf.id(item)) ? last : result).add(item);
            }
            result.addAll(last);
            return result;
        }
    }

    /**
     * Lets one method place both streams and channels by id.
     */
    private interface IdOf<T> {
        String id(T item);
    }
}
