package com.fenvitor.player.library.ui.engine.views.programs;

import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Card of a live stream; its info row says it is on air.
 */
class StreamLiveItemHolder extends StreamCardHolder {

    StreamLiveItemHolder(ProgramChannelViewParams params, View itemView) {
        super(params, itemView);
    }

    @Override
    void fillStreamInfo(Stream stream) {
        streamInfo.addView(createStreamInfoView(true, StringsManager.getInstance().getString(R.string.an_on_air).toUpperCase()));
    }
}
