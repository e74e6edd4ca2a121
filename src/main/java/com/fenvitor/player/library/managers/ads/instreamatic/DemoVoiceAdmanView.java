/*
 * Default Adman view whose bundle factory is a DemoVoiceAdmanViewBindFactory, created once in the
 * constructor and returned by every factory() call.
 */
package com.fenvitor.player.library.managers.ads.instreamatic;

import android.app.Activity;

import com.instreamatic.adman.view.IAdmanViewBundleFactory;
import com.instreamatic.adman.view.generic.DefaultAdmanView;

public class DemoVoiceAdmanView extends DefaultAdmanView {
    private IAdmanViewBundleFactory factory;

    public DemoVoiceAdmanView(Activity activity) {
        super(activity);
        factory = new DemoVoiceAdmanViewBindFactory();
    }

    @Override
    public IAdmanViewBundleFactory factory() {
        return factory;
    }
}
