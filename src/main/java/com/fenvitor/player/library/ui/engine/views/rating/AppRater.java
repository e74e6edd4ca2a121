/*
 * Decides whether to show a "rate this app" dialog and records the user's answers. All state lives
 * in static fields that mirror the default shared preferences. init loads the thresholds from
 * integer resources, loads the saved counters, counts one launch and saves it.
 * showRateDialogIfNeeded runs init lazily, tests every criterion and shows the dialog. The
 * dialog's buttons and cancel listener feed back into the same counters.
 */
package com.fenvitor.player.library.ui.engine.views.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Class for triggering the show of the default rate dialog
 */
public class AppRater {

    /**
     * These defaults apply only until init replaces them with the resource values.
     */
    private static int criteriaLaunchTimes = 3;
    private static int criteriaInstallDays = 3;
    private static int criteriaAskLaterDays = 3;
    private static int criteriaAskLaterCounts = 2;

    private static final String KEY_INSTALL_DATE = "apprater_install_date";
    private static final String KEY_LAUNCH_TIMES = "apprater_launch_times";
    private static final String KEY_ASK_LATER_DATE = "apprater_ask_later";
    private static final String KEY_DONT_SHOW_ANYMORE = "apprater_dont_show_anymore";
    private static final String KEY_ASK_LATER_TIMES = "apprater_ask_times";


    /**
     * In-memory copies of the stored values. A launchTimes of 0 means init has not run yet, or
     * "ask later" has just reset the count.
     */
    private static long installedMillis = 0;
    private static int launchTimes = 0;
    private static long askLaterClickedMillis = 0;
    private static boolean dontShowAnymore = false;
    private static int askLaterAskedTimes = 0;

    public static void init(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        // Get preference settings from resources
        criteriaLaunchTimes = context.getResources().getInteger(R.integer.cfg_apprater_launch_times);
        criteriaInstallDays = context.getResources().getInteger(R.integer.cfg_apprater_install_days);
        criteriaAskLaterDays = context.getResources().getInteger(R.integer.cfg_apprater_ask_later_days);
        criteriaAskLaterCounts = context.getResources().getInteger(R.integer.cfg_apprater_ask_later_counts);

        // Get data from shared preferences if any
        installedMillis = prefs.getLong(KEY_INSTALL_DATE, 0);
        // Each init call counts one launch. For example, a stored 2 becomes 3 here, which meets
        // the default threshold of 3.
        launchTimes = prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1;
        askLaterClickedMillis = prefs.getLong(KEY_ASK_LATER_DATE, 0);
        dontShowAnymore = prefs.getBoolean(KEY_DONT_SHOW_ANYMORE, false);
        askLaterAskedTimes = prefs.getInt(KEY_ASK_LATER_TIMES, 0);

        // A stored 0 means no install date was ever saved. The package's first install time is
        // used so the days are counted from install, not from the first call.
        if (installedMillis == 0) {
            installedMillis = getInstallDate(context);
            editor.putLong(KEY_INSTALL_DATE, installedMillis);
        }

        // Save the state on the preferences
        editor.putInt(KEY_LAUNCH_TIMES, launchTimes);
        editor.apply();
    }



    public static boolean showRateDialogIfNeeded(Activity context) {
        // Re-running init after "ask later" reset the count reloads the preferences and counts
        // this call as launch 1.
        if(launchTimes == 0) {
            init(context);
        }
        if (shouldShowRateDialog()) {
            showRateDialog(context);
            return true;
        } else {
            return false;
        }
    }

    /**
     * All conditions must hold. For example, with criteriaInstallDays 3, more than 259,200,000 ms
     * must have passed since install. An askLaterClickedMillis of 0 means "ask later" was never
     * chosen, so that wait is skipped.
     */
    private static boolean shouldShowRateDialog() {
        return isAppRateUrlAvailable()
                && !dontShowAnymore
                && launchTimes >= criteriaLaunchTimes
                && System.currentTimeMillis() - installedMillis > TimeUnit.DAYS.toMillis(criteriaInstallDays)
                && (askLaterClickedMillis == 0 || System.currentTimeMillis() - askLaterClickedMillis > TimeUnit.DAYS.toMillis(criteriaAskLaterDays));
    }

    /**
     * A null or empty rate URL hides the dialog entirely, whatever the counters say.
     */
    private static boolean isAppRateUrlAvailable() {
        return ApplicationManager.getInstance().getAppRateUrl() != null && !ApplicationManager.getInstance().getAppRateUrl().isEmpty();
    }

    /**
     * Holds the visible dialog weakly. A non-null referent means a dialog is already up, which
     * blocks a second one.
     */
    private static WeakReference<AlertDialog> sDialogRef;

    private static void showRateDialog(Activity context) {
        if (sDialogRef != null && sDialogRef.get() != null) {
            return; //already shown to the user
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View v = context.getLayoutInflater().inflate(R.layout.apprater_dialog, null);

        TextView tvTitle = v.findViewById(R.id.title_textView);
        tvTitle.setText(StringsManager.getInstance().getString(R.string.an_store_feedback_title));

        TextView tvDesc = v.findViewById(R.id.description_textView);
        tvDesc.setText(StringsManager.getInstance().getString(R.string.an_store_feedback_desc));

        builder.setView(v);
        builder.setCancelable(true);

        // Rating turns the prompt off for good before opening the store link.
        builder.setPositiveButton(StringsManager.getInstance().getString(R.string.an_store_feedback_go), (DialogInterface dialog, int which) -> {
                    onRateUsClicked(context);
                    cleanDialog();
                });

        builder.setNegativeButton(StringsManager.getInstance().getString(R.string.an_store_feedback_exit), (DialogInterface dialog, int which) -> {
            onShowLaterClicked(context);
            cleanDialog();
        });

        // Back or an outside touch counts the same as "ask later".
        builder.setOnCancelListener(dialog -> {
            onShowLaterClicked(context);
            cleanDialog();
        });


        // setOnDismissListener exists only from API 17. On older devices, only the button and
        // cancel handlers clear the reference.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setOnDismissListener(dialog -> cleanDialog());
        }

        // show() returns the dialog that is now on screen; it is kept for the duplicate check
        // above.
        sDialogRef = new WeakReference<>(builder.show());
    }

    /**
     * Clearing the reference lets a later showRateDialog call open a new dialog.
     */
    private static void cleanDialog() {
        if (sDialogRef != null) {
            sDialogRef.clear();
        }
        sDialogRef = null;
    }

    /**
     * Any failure falls back to the current time, so the install-day wait starts from this call.
     */
    private static long getInstallDate(Context context) {
        long installDate;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            installDate = packageInfo.firstInstallTime;
        } catch (Throwable ignored) {
            installDate = System.currentTimeMillis();
        }
        return installDate;
    }


    private static void onShowLaterClicked(Context activity) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();

        // Resetting launches means the launch threshold must be reached again. The reset is also
        // saved, so it survives a restart.
        launchTimes = 0;

        askLaterAskedTimes += 1;
        editor.putInt(KEY_ASK_LATER_TIMES, askLaterAskedTimes);

        editor.putLong(KEY_ASK_LATER_DATE, System.currentTimeMillis());

        editor.putInt(KEY_LAUNCH_TIMES, launchTimes);
        editor.apply();

        // With criteriaAskLaterCounts 2, the third "ask later" makes the count 3, which is greater
        // than 2 and switches the prompt off.
        if (askLaterAskedTimes > criteriaAskLaterCounts) {
            setDontShowAnymore(activity, true);
        }
    }


    private static void onRateUsClicked(Context activity) {
        setDontShowAnymore(activity, true);
        goToLink(activity, ApplicationManager.getInstance().getAppRateUrl());
    }

    /**
     * Updates both the static field and the stored preference, so the current process and later
     * launches agree.
     */
    private static void setDontShowAnymore(Context activity, boolean value) {
        dontShowAnymore = value;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_DONT_SHOW_ANYMORE, dontShowAnymore);
        editor.apply();
    }

    /**
     * Opens the link with a plain ACTION_VIEW intent, so whichever app handles the URI takes over.
     */
    private static void goToLink(Context activity, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        activity.startActivity(intent);
    }
}
