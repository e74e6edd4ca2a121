// Stand-in for the Instreamatic Adman SDK, which no package registry serves: an ad state change.
package com.instreamatic.adman.event;

public class AdmanEvent {
    public static final EventType<Listener> TYPE = new EventType<>("adman");

    public enum Type {
        NONE, READY, STARTED, FAILED, SKIPPED, COMPLETED
    }

    public interface Listener {
        void onAdmanEvent(AdmanEvent event);
    }

    private final Type type;

    public AdmanEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
