// Stand-in for the Instreamatic Adman SDK, which no package registry serves. It keeps the request,
// the bound modules and the listeners; there is no ad source behind it, so preload() always ends in
// a NONE event (no ad) and nothing plays.
package com.instreamatic.adman;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.instreamatic.adman.event.AdmanEvent;
import com.instreamatic.adman.event.EventDispatcher;
import com.instreamatic.adman.module.IAdmanModule;

import java.util.ArrayList;
import java.util.List;

public class Adman {
    private final AdmanRequest request;
    private final List<IAdmanModule> modules = new ArrayList<>();
    private final EventDispatcher dispatcher = new EventDispatcher();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Adman(Context context, AdmanRequest request) {
        this.request = request;
    }

    public void bindModule(IAdmanModule module) {
        modules.add(module);
    }

    public EventDispatcher getDispatcher() {
        return dispatcher;
    }

    /**
     * Asks for an ad; the answer, always "no ad", reaches the AdmanEvent listeners on the main
     * thread.
     */
    public void preload() {
        handler.post(() -> {
            AdmanEvent event = new AdmanEvent(AdmanEvent.Type.NONE);
            for (AdmanEvent.Listener listener : dispatcher.getListeners(AdmanEvent.TYPE)) {
                listener.onAdmanEvent(event);
            }
        });
    }

    /**
     * Nothing is ever loaded, so nothing plays.
     */
    public boolean isPlaying() {
        return false;
    }

    /**
     * Nothing is loaded, so there is nothing to allow.
     */
    public void sendCanShow() {
    }

    /**
     * Nothing is loaded, so there is nothing to play.
     */
    public void play() {
    }
}
