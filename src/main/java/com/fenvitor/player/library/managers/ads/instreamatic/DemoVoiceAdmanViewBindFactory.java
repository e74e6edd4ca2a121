package com.fenvitor.player.library.managers.ads.instreamatic;

import com.instreamatic.adman.view.IAdmanViewBundleFactory;

/**
 * Bundle factory of DemoVoiceAdmanView: the views a voice ad is shown with.
 */
public class DemoVoiceAdmanViewBindFactory implements IAdmanViewBundleFactory {
}
