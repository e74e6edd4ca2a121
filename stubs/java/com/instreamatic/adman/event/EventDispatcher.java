// Stand-in for the Instreamatic Adman SDK, which no package registry serves: keeps the listeners
// registered for each event type.
package com.instreamatic.adman.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventDispatcher {
    private final Map<EventType<?>, List<Object>> listeners = new HashMap<>();

    public synchronized <L> void addListener(EventType<L> type, L listener) {
        List<Object> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        list.add(listener);
    }

    /**
     * A copy of the listeners of this type, in registration order.
     */
    @SuppressWarnings("unchecked")
    public synchronized <L> List<L> getListeners(EventType<L> type) {
        List<L> copy = new ArrayList<>();
        List<Object> list = listeners.get(type);
        if (list != null) {
            for (Object listener : list) {
                copy.add((L) listener);
            }
        }
        return copy;
    }
}
