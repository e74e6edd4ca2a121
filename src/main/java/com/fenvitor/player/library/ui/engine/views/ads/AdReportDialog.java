/*
 * Shows a small form for reporting an ad, with an advertiser name field and an issue field. Call
 * setListener before showing the dialog, because onCreateDialog reads the listener and Submit
 * passes both field texts to it before dismissing. An instance without a listener dismisses
 * itself.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

public class AdReportDialog extends DialogFragment {

    private AdReportDialogListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated by the system (e.g. on rotation): the listener is gone, so it closes.
        if (listener == null) {
            dismiss();
            // The base dialog is still returned because onCreateDialog must not return null.
            return super.onCreateDialog(savedInstanceState);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog hosts the view itself through
        // setView.
        View v = inflater.inflate(R.layout.an_ad_report_dialog, null);
        builder.setView(v);

        ImageView iconClose = v.findViewById(R.id.ads_close);
        iconClose.setColorFilter(getResources().getColor(R.color.black));
        // The close icon dismisses without calling the listener, so nothing is reported.
        iconClose.setOnClickListener(v1 -> dismiss());

        TextView adDescription = v.findViewById(R.id.ad_description);
        adDescription.setText(StringsManager.getInstance().getString(R.string.an_report_ad_form_header));
        TextView  nameTitle = v.findViewById(R.id.ads_advertiser_name);
        nameTitle.setText(StringsManager.getInstance().getString(R.string.an_report_ad_form_field1));
        EditText name = v.findViewById(R.id.ads_advertiser_name_field);
        EditText issue = v.findViewById(R.id.ads_issue_field);

        Button sendBtn = v.findViewById(R.id.submitBtn);
        sendBtn.setOnClickListener(v1 -> {
            // Empty fields are passed on as empty strings.
            listener.onSubmit(name.getText().toString(), issue.getText().toString());
            // Dismissed only after the listener returns, so an exception in onSubmit leaves the
            // dialog open.
            dismiss();
        });
        return builder.create();
        }

    public void setListener(AdReportDialogListener listener) {
        this.listener = listener;
    }

    public abstract static class AdReportDialogListener{
        public abstract void onSubmit(String name, String issue);
    }
}
