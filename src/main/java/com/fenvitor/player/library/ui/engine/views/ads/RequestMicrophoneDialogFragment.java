/*
 * Asks the user, in a titleless three-line dialog, whether to grant microphone access before the
 * system permission prompt appears. Accepting records through AdsManager that this dialog should
 * not be shown again, then requests RECORD_AUDIO from the host activity. Declining only closes the
 * dialog. The permission result goes to the activity's onRequestPermissionsResult with request
 * code 1, not to this fragment.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import android.Manifest;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.ads.AdsManager;

public class RequestMicrophoneDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be removed before any content is set on the dialog, which is
        // why it is done here on the freshly created dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.microphone_permission_dialog, container, false);

        setText(view, R.id.text1, R.string.an_mic_access_text1);
        setText(view, R.id.text2, R.string.an_mic_access_text2);
        setText(view, R.id.text3, R.string.an_mic_access_text3);

        Button acceptBtn = view.findViewById(R.id.accept_button);
        // The cast requires the layout to give the button a shape background. Any other drawable
        // type throws ClassCastException here.
        GradientDrawable drawable = (GradientDrawable) acceptBtn.getBackground();
        drawable.setColor(getResources().getColor(R.color.gdpr_button_accept_color));

        acceptBtn.setOnClickListener(v -> onUserClicked(true));

        Button declineBtn = view.findViewById(R.id.decline_button);
        drawable = (GradientDrawable) declineBtn.getBackground();
        drawable.setColor(getResources().getColor(R.color.gdpr_button_decline_color));

        declineBtn.setOnClickListener(v -> onUserClicked(false));

        return view;
    }

    private void setText(View view, int id, int text) {
        TextView textView = view.findViewById(id);
        textView.setText(StringsManager.getInstance().getString(text));
    }

    /**
     * Handle user decision on the mic access popup.
     * If the user accepts, the popup is not shown again
     * and the record audio permission is requested.
     * @param accept true if user accepted mic access or false otherwise
     */
    private void onUserClicked(boolean accept) {
        // The null check covers a click after the fragment has detached. In that case nothing is
        // saved or requested and the dialog is only dismissed. Declining never sets the flag, so
        // the dialog can be offered again later.
        if(accept && getActivity() != null) {
            AdsManager.getInstance().setDontShowAudioPermissionDialog();
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
        dismiss();
    }
}
