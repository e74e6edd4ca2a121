// Stand-in for the AerServ SDK, which no package registry serves: a banner placement view. It has
// no ad source, so show() ends in AD_FAILED (no fill) and the view stays empty.
package com.aerserv.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AerServBanner extends FrameLayout {
    private AerServConfig config;

    public AerServBanner(Context context) {
        super(context);
    }

    public AerServBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AerServBanner configure(AerServConfig config) {
        this.config = config;
        return this;
    }

    /**
     * Requests an ad for the configured placement; the answer is always no fill.
     */
    public void show() {
        if (config != null) {
            config.postNoFill(this);
        }
    }

    /**
     * Nothing is loaded, so there is no refresh to pause.
     */
    public void pause() {
    }

    /**
     * Nothing is loaded, so there is no refresh to resume.
     */
    public void play() {
    }

    /**
     * Drops a pending answer, so a killed banner reports nothing.
     */
    public void kill() {
        if (config != null) {
            config.cancel(this);
        }
    }
}
