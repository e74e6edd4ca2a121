// Stand-in for the AerServ SDK, which no package registry serves: the settings of one placement.
// It also delivers the placement's events to the registered listener on the main thread.
package com.aerserv.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Collections;

public class AerServConfig {
    static final String NO_FILL = "No fill: no ad source is available for placement ";

    private final String plc;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean preload;
    private AerServEventListener eventListener;

    public AerServConfig(Context context, String plc) {
        this.plc = plc;
    }

    public AerServConfig setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }

    public AerServConfig setEventListener(AerServEventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    boolean isPreload() {
        return preload;
    }

    /**
     * Posts AD_FAILED for this placement; the listener registered at delivery time receives it.
     * The token lets the owner cancel the delivery with cancel(token).
     */
    void postNoFill(Object token) {
        handler.postAtTime(() -> {
            if (eventListener != null) {
                eventListener.onAerServEvent(AerServEvent.AD_FAILED, Collections.<Object>singletonList(NO_FILL + plc));
            }
        }, token, SystemClock.uptimeMillis());
    }

    void cancel(Object token) {
        handler.removeCallbacksAndMessages(token);
    }
}
