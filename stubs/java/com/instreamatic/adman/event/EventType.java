// Stand-in for the Instreamatic Adman SDK, which no package registry serves: a kind of event, typed
// by the listener that receives it.
package com.instreamatic.adman.event;

public final class EventType<L> {
    private final String name;

    public EventType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
