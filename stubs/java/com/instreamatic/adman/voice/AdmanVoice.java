// Stand-in for the Instreamatic Adman SDK, which no package registry serves: the voice recognition
// module. The stand-in plays no ad, so there is nothing to listen to.
package com.instreamatic.adman.voice;

import android.content.Context;

import com.instreamatic.adman.module.IAdmanModule;

public class AdmanVoice implements IAdmanModule {
    public AdmanVoice(Context context) {
    }
}
