/*
 * Routes a social item's URL, by its leading prefix, to one of several targets: the in-app web
 * view, the phone dialer (optionally behind a confirmation dialog), email, SMS or WhatsApp
 * intents, a reporter view, a news list, or the system browser. After routing, it records the
 * action with the analytics manager. Small helpers check that a package is installed, or that the
 * device has telephony, before an activity is started. DialWarningDialog carries the number
 * through its fragment arguments and calls back into openPhoneDialer when the user confirms.
 */
package com.fenvitor.player.library.ui.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.views.news.NewsList;
import com.fenvitor.player.library.ui.engine.views.reporter.ReporterView;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.fenvitor.playerlibrary.model.Station;

import java.util.Collections;

public class Actions {

    private static final String TAG = "Actions";

    /**
     * Opens the dialer with the number filled in rather than placing a call. Any failure ends in
     * the same error toast instead of an exception, whether no app resolves the intent, the device
     * lacks telephony or startActivity throws.
     */
    static public void openPhoneDialer(Context context, String phone){
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone));

            if (canHandlePhoneIntent(context, intent)) {
                context.startActivity(intent);
            } else {
                showCallErrorToast(context);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            showCallErrorToast(context);
        }
    }

    /**
     * Posting to the main looper lets this be called from any thread, since a Toast needs a Looper
     * thread. The one-millisecond delay only defers the toast past the current call. The text
     * shown is the literal string, not a looked-up resource.
     */
    private static void showCallErrorToast(final Context context){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "dialUnable", Toast.LENGTH_SHORT).show();
            }
        }, 1);
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW. If none does, or startActivity throws for
     * any other reason, the exception is printed and the user sees nothing.
     */
    static public void invokeSystemBrowser(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The message/rfc822 type narrows the chooser to apps that handle mail, and the address goes
     * in as a one-element EXTRA_EMAIL array. Unlike the dialer path, no exception is caught here.
     */
    static public void sendEmail(Context context, String toAddress) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{toAddress});
        intent.setType("message/rfc822");
        context.startActivity(Intent.createChooser(intent, "Choose an Email client :"));
    }

    /**
     * Uses ACTION_VIEW on an sms: URI so the messaging app opens with the recipient filled in.
     * Exceptions from startActivity reach the caller.
     */
    static public void sendSms(Context context, String toNumber) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("sms:" + toNumber));
        context.startActivity(intent);
    }

    /**
     * Both checks must pass: at least one activity has to resolve the intent, and the device must
     * report telephony. A device without telephony therefore counts as unable to call even if some
     * app accepts the intent.
     */
    static private boolean canHandlePhoneIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager.queryIntentActivities(intent, 0).size() == 0) {
            return false;
        }
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return false;
        }
        return true;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so reaching
     * the return after it means the package exists.
     */
    private static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static void executeSocialAction(final UIComponent component, final SocialItem socialItem, Station currentStation){
        String url = socialItem.getUrl();
        if(url == null){
            return;
        }
        if(url.startsWith("http")){
            // open first in app browser
            component.openView(WebView.createUIObject(component, url));
        } else if(url.startsWith("dialm")){
            Actions.openPhoneDialerWithMessage(component.getContext(), socialItem.getUrl().substring(8));
        } else if(url.startsWith("dial")){
            Actions.openPhoneDialer(component.getContext(), socialItem.getUrl().substring(7));
        } else if(url.startsWith("mailto")){
            // opens email client
            Actions.sendEmail(component.getContext(), socialItem.getUrl().substring(9));
        } else if(url.startsWith("sms")){
            // open sms client
            Actions.sendSms(component.getContext(), socialItem.getUrl().substring(6));
        } else if(url.startsWith("whatsapp")){
            // Without WhatsApp installed, the same number goes to the SMS app instead, using the
            // same eleven-character prefix cut.
            if(isPackageInstalled(component.getContext(), "com.whatsapp")){
                sendWhatsAppMessage(component.getContext(), socialItem.getUrl().substring(11));
            } else {
                // WhatsApp not installed
                sendSms(component.getContext(), socialItem.getUrl().substring(11));
            }
        } else if(url.startsWith("ireport")){
            component.openView(ReporterView.createUIObject(component));
        } else if(url.startsWith("feed")){
            String feedUrl = "";
            if (!url.contains("http")) {
                feedUrl = url.replaceFirst("feed", "http");
            } else {
                feedUrl = socialItem.getUrl().substring(7);
            }
            // The feed opens as a news list built from a single rss source and titled with the
            // item's name.
            NewsList newsList = NewsList.createUIObject(component, Collections.singleton(new Source
                    ("rss", feedUrl,
                            null)),
                    socialItem.getName());
            component.openView(newsList);
        } else if(url.startsWith("donate")){
            String donateUrl = "";
            if (!url.contains("http")) {
                donateUrl = url.replaceFirst("donate", "http");
            } else {
                donateUrl = socialItem.getUrl().substring(9);
            }
            invokeSystemBrowser(component.getContext(), donateUrl);
        } else if(url.startsWith("fb")){
            String id = socialItem.getUrl().substring(5);
            if (appInstalled(component.getContext(), "com.facebook.katana")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("fb://page/" + id));
                component.getContext().startActivity(intent);
            } else {
                component.openView(WebView.createUIObject(component, "https://www.facebook.com/" + id));
            }
        } else if(url.startsWith("ig")){
            // Builds an https link but pins it to the Instagram package, so it opens in that app.
            // Without the app, the profile URL opens in the in-app web view.
            String id = socialItem.getUrl().substring(5);
            if (appInstalled(component.getContext(), "com.instagram.android")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://instagram.com/_u/" + id));
                intent.setPackage("com.instagram.android");
                component.getContext().startActivity(intent);
            } else {
                component.openView(WebView.createUIObject(component, "https://www.instagram.com/" +
                        id));
            }
        }
        // Reached after every branch that returns normally, including a URL that matches no
        // prefix.
        AnalyticsManager.getInstance().trackSocialAction(currentStation, socialItem);
    }

    /**
     * Same lookup as isPackageInstalled, but the NameNotFoundException for a missing app is
     * printed before false is returned.
     */
    private static boolean appInstalled(Context ctx, String packageName) {
        PackageManager pm = ctx.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The dialer only opens later, if the user taps the positive button of this dialog.
     */
    private static void openPhoneDialerWithMessage(AppCompatActivity activity, String phone){
        DialWarningDialog.newInstance(phone).show(activity.getSupportFragmentManager(), "dialog");
    }

    /**
     * ACTION_SENDTO with an smsto: URI, restricted to the WhatsApp package, opens a chat with that
     * number. It is only called after isPackageInstalled has confirmed the package.
     */
    private static void sendWhatsAppMessage(Context context, String phone) {
        Log.d(TAG, "send whatsapp message to " + phone);
        Uri uri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.setPackage("com.whatsapp");
        context.startActivity(intent);
    }

    /**
     * Dialog for dial warning dialog
     */
    public static class DialWarningDialog extends DialogFragment {
        private static final String KEY_PHONE = "phone";

        /**
         * The number is stored in the arguments bundle rather than a field, so it is still
         * available when the framework recreates the fragment, for example after rotation.
         */
        public static DialWarningDialog newInstance(String phoneNr) {
            DialWarningDialog frag = new DialWarningDialog();
            Bundle args = new Bundle();
            args.putString(KEY_PHONE, phoneNr);
            frag.setArguments(args);
            return frag;
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Reads the number saved by newInstance; a dialog created through the bare constructor
            // would have null arguments here.
            final String phone = getArguments().getString(KEY_PHONE);
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(StringsManager.getInstance().getString(R.string.an_dial_warning_message));
            builder.setPositiveButton(StringsManager.getInstance().getString(R.string.an_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Goes through openPhoneDialer, so the same telephony check and error toast
                    // apply.
                    Actions.openPhoneDialer(getActivity(), phone);
                }
            });
            builder.setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // nothing happens
                }
            });

            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
