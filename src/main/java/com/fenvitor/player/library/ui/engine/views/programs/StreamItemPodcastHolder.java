/*
 * Fills the info row of an on-demand stream card with how long ago the stream was created and its
 * formatted duration, then points the download indicator at the stream. The parent card holder
 * calls fillStreamInfo, and the fragment manager kept from the constructor is handed to the
 * indicator there.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Card of an on-demand stream: its info row shows when it was published and how long it lasts,
 * and it has a download button.
 */
class StreamItemPodcastHolder extends StreamCardHolder {

    private final DownloadIndicator downloadIndicator;
    /**
     * Kept only to pass on to the download indicator each time a stream is bound.
     */
    private final FragmentManager fragmentManager;

    StreamItemPodcastHolder(ProgramChannelViewParams params, View itemView, Handler uiHandler, FragmentManager fragmentManager) {
        super(params, itemView);
        this.fragmentManager = fragmentManager;
        downloadIndicator = itemView.findViewById(R.id.download_indicator);
    }

    @Override
    void fillStreamInfo(Stream stream) {
        if (stream.getCreationTime() != null) {
            streamInfo.addView(createStreamInfoView(DateUtil.isToday(stream.getCreationTime()), DateUtil.getTimeAgo(stream.getCreationTime())));
        }
        if (stream.getDuration() != null) {
            // The bullet separator is added only when a creation-time view went in first, so a
            // stream with no creation time shows its duration alone.
            String separator = streamInfo.getChildCount() > 0 ? " \u2022 " : "";
            streamInfo.addView(createStreamInfoView(false, separator + TimeUtil.formatTime(stream.getDuration())));
        }
        // The colour is set before the stream so the indicator uses the card's call-to-action
        // colour for this stream.
        downloadIndicator.setColor(params.getCtaBackgroundColor());
        downloadIndicator.setStream(stream, fragmentManager);
    }
}
