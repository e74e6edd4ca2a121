package com.fenvitor.player.library.managers.news;

import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the news sources of a layout's "sources" attribute and hands them to the listener. Each
 * entry is an object with "type" (default "rss") and "id" (for RSS the feed URL), or plain text,
 * taken as a feed URL. The listener is called once, from the constructor.
 */
public class SourceReader {

    public interface SourceReaderListener {
        void onSourcesRead(ArrayList<Source> sources);
    }

    private SourceReaderListener listener;

    /**
     * The listener runs before the constructor returns, so clean cannot stop that call.
     */
    public SourceReader(String stationId, UIAttribute sources, SourceReaderListener listener) {
        this.listener = listener;
        ArrayList<Source> read = new ArrayList<>();
        // A missing attribute or an unexpected value still reaches the listener, as an empty list.
        Object value = sources == null ? null : sources.getValue();
        if (value instanceof List) {
            // Entries may mix objects and plain strings; entries of any other kind are skipped.
            for (Object entry : (List<?>) value) {
                if (entry instanceof UIObject) {
                    UIObject object = (UIObject) entry;
                    String id = object.getAttributeStringValue("id", null);
                    // An object without an id is skipped, and its type defaults to rss.
                    if (id != null) {
                        read.add(new Source(object.getAttributeStringValue("type", "rss"), id, stationId));
                    }
                } else if (entry instanceof String) {
                    read.add(new Source("rss", (String) entry, stationId));
                }
            }
        } else if (value instanceof UIObject) {
            UIObject object = (UIObject) value;
            String id = object.getAttributeStringValue("id", null);
            if (id != null) {
                read.add(new Source(object.getAttributeStringValue("type", "rss"), id, stationId));
            }
        } else if (value instanceof String) {
            read.add(new Source("rss", (String) value, stationId));
        }
        if (this.listener != null) {
            this.listener.onSourcesRead(read);
        }
    }

    /**
     * After this the listener is never called.
     */
    public void clean() {
        listener = null;
    }
}
