// Stand-in for the Instreamatic Adman SDK, which no package registry serves: the module that shows
// a voice ad on an activity. The stand-in plays no ad, so it shows nothing.
package com.instreamatic.adman.view.generic;

import android.app.Activity;

import com.instreamatic.adman.module.IAdmanModule;
import com.instreamatic.adman.view.IAdmanViewBundleFactory;

public class DefaultAdmanView implements IAdmanModule {
    public DefaultAdmanView(Activity activity) {
    }

    /**
     * The views of a voice ad; the stand-in has none of its own.
     */
    public IAdmanViewBundleFactory factory() {
        return null;
    }
}
