/*
 * Shows a full-screen, white, titleless consent form with accept and decline buttons and a main
 * text that embeds a learn-more link. Either button dismisses the dialog and then reports the
 * choice to the listener given through setListener. If no listener was set, the choice is dropped.
 * The link is built as HTML and made clickable, so tapping it follows the configured URL.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

public class UserConsentDialogFragment extends DialogFragment {

    private OnUserConsentListener listener;

    public void setListener(OnUserConsentListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be removed before content is set, so it is done here on the
        // newly created dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Both dimensions set to MATCH_PARENT plus an opaque white background make the dialog
            // cover the whole screen.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.user_consent_dialog, container, false);
        setupGdprText(view);

        // Button extends TextView, so the shared setText helper labels the buttons as well.
        setText(view, R.id.accept_button, R.string.an_gdprform_accept);
        setText(view, R.id.decline_button, R.string.an_gdprform_noaccept);
        setText(view, R.id.decline_text, R.string.an_gdprform_noaccept_desc);


        Button acceptBtn = view.findViewById(R.id.accept_button);
        // The cast requires a shape background on the button. Any other drawable type throws
        // ClassCastException.
        GradientDrawable drawable = (GradientDrawable) acceptBtn.getBackground();
        drawable.setColor(getResources().getColor(R.color.gdpr_button_accept_color));

        acceptBtn.setOnClickListener(v -> onUserConsent(true));

        Button declineBtn = view.findViewById(R.id.decline_button);
        drawable = (GradientDrawable) declineBtn.getBackground();
        drawable.setColor(getResources().getColor(R.color.gdpr_button_decline_color));

        declineBtn.setOnClickListener(v -> onUserConsent(false));

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void setupGdprText(@NonNull View view) {
        // A heading H and a URL U give the markup <a href=U>H</a>, which replaces the placeholder
        // in the main text.
        String mainTxt = buildLink(R.string.an_learn_more,
                R.string.an_cfg_gdpr_faq);
        String text = StringsManager.getInstance()
                .getString(R.string.an_gdprform_maintxt)
                .replaceFirst("%@", mainTxt);

        TextView tvTitle = view.findViewById(R.id.title);
        // fromHtml turns the anchor into a link span, and LinkMovementMethod is what makes taps on
        // that span follow the link.
        tvTitle.setText(Html.fromHtml(text));
        tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private String buildLink(int headingRes, int urlRes) {
        String heading = StringsManager.getInstance().getString(headingRes);
        String url = StringsManager.getInstance().getString(urlRes);

        return new StringBuilder().append("<a href=")
                .append(url)
                .append(">")
                .append(heading)
                .append("</a>")
                .toString();
    }

    private void setText(View view, int id, int text) {
        TextView textView = view.findViewById(id);
        textView.setText(StringsManager.getInstance().getString(text));
    }

    private void onUserConsent(boolean consent) {
        // The dismiss is requested before the listener is called, so the listener runs while the
        // dialog is already closing.
        dismiss();
        if (listener != null) {
            listener.onUserConsent(consent);
        }
    }

    /**
     * Receives true for accept and false for decline.
     */
    public interface OnUserConsentListener {
        void onUserConsent(boolean accept);
    }
}
