// Stand-in for the Instreamatic Adman SDK, which no package registry serves: a step of voice
// recognition during a voice ad. The stand-in plays no ad, so it never sends one.
package com.instreamatic.adman.voice;

import com.instreamatic.adman.event.EventType;

public class VoiceEvent {
    public static final EventType<Listener> TYPE = new EventType<>("voice");

    public enum Type {
        UPDATE, RESPONSE
    }

    public interface Listener {
        void onVoiceEvent(VoiceEvent event);
    }

    private final Type type;
    private final String transcript;
    private final VoiceResponse response;

    public VoiceEvent(Type type, String transcript, VoiceResponse response) {
        this.type = type;
        this.transcript = transcript;
        this.response = response;
    }

    public Type getType() {
        return type;
    }

    public String getTranscript() {
        return transcript;
    }

    public VoiceResponse getResponse() {
        return response;
    }
}
