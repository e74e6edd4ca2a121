package com.fenvitor.player.library.managers;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.playerlibrary.api.ApplicationsApi;

import java.util.Collections;
import java.util.Map;

/**
 * The app's texts in the current language. The player API gives the application's texts, keyed by
 * string resource name, in the language of the Accept-Lang header; a text it does not give comes
 * from the app's resources. Texts are returned as they are (no formatting, so "%@" placeholders
 * stay), never null.
 */
public class StringsManager {
    private static final String TAG = StringsManager.class.getSimpleName();

    private static StringsManager instance;

    private final Context context;
    /**
     * Volatile: load replaces the map on a background thread while getString reads it on others.
     * Empty until load, so until then the resources answer.
     */
    private volatile Map<String, String> strings = Collections.emptyMap();

    public static StringsManager getInstance() {
        return instance;
    }

    static synchronized void init(Context context) {
        if (instance == null) {
            instance = new StringsManager(context.getApplicationContext());
        }
    }

    private StringsManager(Context context) {
        this.context = context;
    }

    public String getString(int resId) {
        try {
            // Keyed by entry name: the text for R.string.play_label is looked up as "play_label".
            String text = strings.get(context.getResources().getResourceEntryName(resId));
            if (text != null) {
                return text;
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "unknown string id " + resId, e);
        }
        return context.getString(resId);
    }

    /**
     * Loads the texts of the current language; blocks, so it runs off the main thread. On failure
     * the texts come from the resources.
     */
    void load(String applicationId) {
        try {
            Map<String, String> loaded = new ANRetrofit.Builder<ApplicationsApi>()
                    .baseUrl(context.getString(R.string.an_player_api))
                    .setService(ApplicationsApi.class)
                    .build()
                    .getService()
                    .getStrings(applicationId)
                    .toBlocking()
                    .first();
            // A null body counts as no texts.
            strings = loaded == null ? Collections.<String, String>emptyMap() : loaded;
        } catch (RuntimeException e) {
            // The texts loaded before stay in use.
            Log.e(TAG, "could not load the texts, using the built-in ones", e);
        }
    }

    /**
     * Drops the loaded texts (the language changed); until the next load the built-in ones apply.
     */
    void clean() {
        strings = Collections.emptyMap();
    }
}
