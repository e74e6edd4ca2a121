/*
 * Shows a single-choice dialog of three quality levels, highest first, with the level
 * ChannelsManager reports as current already checked. Tapping a row stores that level, calls the
 * listener if one is set, and dismisses the dialog; Cancel closes it without storing anything.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;

/**
 * Stream quality picker. The choice is kept by ChannelsManager and applies to the streams played
 * from then on; the listener is told after the choice.
 */
public class QualityDialog extends DialogFragment {

    /**
     * Row order. The names array in onCreateDialog must keep the same order, because the tapped
     * index picks the level from here.
     */
    private static final ChannelsManager.Quality[] QUALITIES = {
            ChannelsManager.Quality.High, ChannelsManager.Quality.Med, ChannelsManager.Quality.Low
    };

    private QualitySelectedListener listener;

    public void setListener(QualitySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = {
                StringsManager.getInstance().getString(R.string.an_high),
                StringsManager.getInstance().getString(R.string.an_medium),
                StringsManager.getInstance().getString(R.string.an_low)
        };
        // Stays 0, so High is checked, when the current quality is none of the three.
        int checked = 0;
        for (int i = 0; i < QUALITIES.length; i++) {
            if (QUALITIES[i] == ChannelsManager.getInstance().getQuality()) {
                checked = i;
            }
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(StringsManager.getInstance().getString(R.string.an_stream_quality))
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    // which is the tapped row's index; for example, 2 stores Low.
                    ChannelsManager.getInstance().setQuality(QUALITIES[which]);
                    // Without a listener the choice is only stored.
                    if (listener != null) {
                        listener.onQualitySelected();
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), null)
                .create();
    }

    public interface QualitySelectedListener {
        void onQualitySelected();
    }
}
