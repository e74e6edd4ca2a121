// Stand-in for the Instreamatic Adman SDK, which no package registry serves: what a listener's
// spoken answer resolved to.
package com.instreamatic.adman.voice;

public class VoiceResponse {
    public final String action;

    public VoiceResponse(String action) {
        this.action = action;
    }
}
