package com.fenvitor.player.library.managers.localization;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.Localization;

import java.util.List;
import java.util.Locale;

/**
 * The language the user reads the app in. The choice is kept on the device; until the user picks
 * one, it is the device's language. The player API gets it in the Accept-Lang header and answers
 * texts in it.
 */
public class LocalizationManager {
    private static final String PREFS = "localization";
    private static final String KEY_LANGUAGE = "language";

    private static LocalizationManager instance;

    private final SharedPreferences preferences;

    /**
     * Null until init has run.
     */
    public static LocalizationManager getInstance() {
        return instance;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new LocalizationManager(context.getApplicationContext());
        }
    }

    private LocalizationManager(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The id of the chosen localization, or the device's language code.
     */
    public String getLanguage() {
        // The device language is read on each call, so until a choice is stored, a change of
        // device language takes effect at once.
        return preferences.getString(KEY_LANGUAGE, Locale.getDefault().getLanguage());
    }

    public void setLanguage(String localizationId) {
        // commit writes to disk before it returns, so it blocks the calling thread for that time.
        preferences.edit().putString(KEY_LANGUAGE, localizationId).commit();
    }

    /**
     * The application's localization with the current language's id; when the application offers
     * none with that id, its first one; with no application loaded or no localizations, one for
     * the device's language.
     */
    public Localization getLocalization() {
        String language = getLanguage();
        ApplicationManager applicationManager = ApplicationManager.getInstance();
        // With no application manager or no application loaded yet, there are no localizations and
        // one is built below.
        List<Localization> localizations = applicationManager == null || applicationManager.getApplication() == null
                ? null : applicationManager.getApplication().getLocalizations();
        if (localizations != null && !localizations.isEmpty()) {
            for (Localization localization : localizations) {
                if (language.equals(localization.getId())) {
                    return localization;
                }
            }
            // Also used when the language is only the device default and no localization has its
            // id.
            return localizations.get(0);
        }
        Localization localization = new Localization();
        localization.setId(language);
        // Named in its own language, e.g. "de" gives "Deutsch".
        localization.setName(new Locale(language).getDisplayLanguage(new Locale(language)));
        return localization;
    }
}
