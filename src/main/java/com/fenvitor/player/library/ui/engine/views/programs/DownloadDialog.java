/*
 * Confirmation dialog asking whether to remove a downloaded episode. Yes calls
 * removeDownloadedStream on the DownloadIndicator set beforehand, and No just closes.
 * setDownloadIndicator must be called before the dialog is shown.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

public class DownloadDialog extends DialogFragment {
    private DownloadIndicator downloadIndicator;

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {

        // Without an indicator, as when the fragment is recreated after a state restore, it
        // closes.
        if (downloadIndicator == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(StringsManager.getInstance().getString(R.string.an_remove_downloaded_episode_message));

        builder.setPositiveButton(StringsManager.getInstance().getString(R.string.an_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Checked again because setDownloadIndicator can set the field to null after the
                // dialog is built.
                if (downloadIndicator != null) {
                    downloadIndicator.removeDownloadedStream();
                }
            }
        });

        // A null listener makes No simply close the dialog.
        builder.setNegativeButton(StringsManager.getInstance().getString(R.string.an_no), null);

        return builder.create();
    }

    /**
     * The indicator lives only in this field and is not part of the saved fragment state.
     */
    public void setDownloadIndicator(DownloadIndicator downloadIndicator) {
        this.downloadIndicator = downloadIndicator;
    }
}
