/*
 * Lists the application's localizations by name and, when one is picked, switches the app to that
 * language and restarts it from the splash screen. Cancel only closes the dialog.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.SplashActivity;
import com.fenvitor.playerlibrary.model.Localization;

import java.util.List;

public class LanguageDialog extends DialogFragment {

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build the dialog and set up the button click handlers
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The same list gives the labels and, in the click handler, the localization, so position
        // which always matches the tapped name.
        final List<Localization> locs = ApplicationManager.getInstance().getApplication().getLocalizations();
        String[] content = new String[locs.size()];
        for (int i = 0; i < content.length; i++) content[i] = locs.get(i).getName();

        builder.setTitle(StringsManager.getInstance().getString(R.string.an_language))
                .setItems(content, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Playback stops before the language changes, and tracking uses the new
                        // language's id.
                        PlayerManager.getInstance().stop();
                        LocalizationManager.getInstance().setLanguage(locs.get(which).getId());
                        AnalyticsManager.getInstance().trackChangeLanguageAction(locs.get(which).getId());
                        // Initialization state is cleared first so retryInitialization starts over
                        // with the new language.
                        Initializer.clean();
                        Initializer.getInstance().retryInitialization();
                        // finish only schedules the activity's end, so getActivity still returns
                        // it for the Intent that reopens the splash screen.
                        getActivity().finish();
                        startActivity(new Intent(getActivity(), SplashActivity.class));
                    }
                });

        // A null listener means the button only closes the dialog.
        builder.setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), null);

        return builder.create();
    }

}
