package com.fenvitor.player.library.managers.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.playerlibrary.api.ApplicationsApi;
import com.fenvitor.playerlibrary.model.Application;
import com.fenvitor.playerlibrary.model.ApplicationRestriction;
import com.fenvitor.playerlibrary.model.Station;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

/**
 * The application configuration from the player API (applications/{R.string.cfg_application_id}),
 * the station the user listened to last and the user's GDPR choice (both kept on the device).
 */
public class ApplicationManager {
    private static final String TAG = ApplicationManager.class.getSimpleName();
    private static final String PREFS = "application";
    private static final String KEY_LAST_STATION_ID = "last_station_id";
    private static final String KEY_GDPR_USER_CONSENT = "gdpr_user_consent";

    private static ApplicationManager instance;

    private final Context context;
    private final SharedPreferences preferences;
    private final ApplicationsApi applicationsApi;
    /**
     * Holds the latest configuration for new subscribers; holds nothing until the first load.
     */
    private final BehaviorSubject<Application> applicationSubject = BehaviorSubject.create();
    /**
     * Volatile: load writes it on a background thread and the getters read it on the main thread.
     */
    private volatile Application application;

    /**
     * Null until init has run.
     */
    public static ApplicationManager getInstance() {
        return instance;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ApplicationManager(context.getApplicationContext());
        }
    }

    private ApplicationManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Built once here, so ANRetrofit must be initialised before this manager.
        applicationsApi = new ANRetrofit.Builder<ApplicationsApi>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(ApplicationsApi.class)
                .build()
                .getService();
    }

    /**
     * Loads the application configuration; blocks, so it runs off the main thread. Throws when
     * it cannot be loaded (no network and nothing cached).
     */
    public Application load() {
        // toBlocking().first() rethrows an error of the request and throws NoSuchElementException
        // when nothing is emitted; both are RuntimeExceptions.
        Application loaded = applicationsApi.getApplication(RetrofitUtils.getInstance().getAppId())
                .toBlocking()
                .first();
        if (loaded == null) {
            throw new IllegalStateException("the player API sent no application");
        }
        // Stored before it is emitted, so a subscriber that calls getApplication sees the same
        // object.
        application = loaded;
        applicationSubject.onNext(loaded);
        return loaded;
    }

    /**
     * Null until the configuration is loaded.
     */
    public Application getApplication() {
        return application;
    }

    /**
     * The configuration now (when loaded) and after every reload, on the main thread.
     */
    public Subscription subscribeToApplication(Action1<Application> onNext, Action1<Throwable> onError) {
        // The subject never gets an error in this class, so onError is not called by it.
        return applicationSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, onError);
    }

    /**
     * The application's listening restrictions; emits an empty list instead of an error.
     */
    public Observable<List<ApplicationRestriction>> getRestrictions() {
        return applicationsApi.getRestrictions(RetrofitUtils.getInstance().getAppId())
                .map(restrictions -> restrictions == null ? new ArrayList<ApplicationRestriction>() : restrictions)
                .onErrorReturn(error -> {
                    Log.e(TAG, "could not load the restrictions", error);
                    return new ArrayList<>();
                });
    }

    /**
     * The station the user chose last, when the application still has it; otherwise the
     * application's first station. Null before init, and before any choice while the application
     * is not loaded.
     */
    public static String getLastStationId() {
        return instance == null ? null : instance.lastStationId();
    }

    private String lastStationId() {
        String stored = preferences.getString(KEY_LAST_STATION_ID, null);
        Application app = application;
        // Without a station list the stored id is returned unchecked, possibly null.
        if (app == null || app.getStations() == null || app.getStations().isEmpty()) {
            return stored;
        }
        for (Station station : app.getStations()) {
            // A stored id counts only while the application still lists it.
            if (stored != null && stored.equals(station.getId())) {
                return stored;
            }
        }
        // For example stored "s9" with stations s1, s2 gives "s1"; the stored value is not
        // changed.
        return app.getStations().get(0).getId();
    }

    /**
     * Remembers the station the user opened, also for the next start.
     */
    public void setLastStationId(String stationId) {
        // apply writes to disk in the background; reads in this process see the new value at once.
        preferences.edit().putString(KEY_LAST_STATION_ID, stationId).apply();
    }

    /**
     * The application's station with getLastStationId(); null while unknown.
     */
    public Station getLastStation() {
        // Uses the same fallback as getLastStationId, so this can be the first station rather than
        // the chosen one.
        String id = lastStationId();
        Application app = application;
        if (id == null || app == null || app.getStations() == null) {
            return null;
        }
        for (Station station : app.getStations()) {
            if (id.equals(station.getId())) {
                return station;
            }
        }
        return null;
    }

    public int appMenuBackgroundColor() {
        // White while not loaded, or when the value is empty or cannot be parsed.
        return parseColor(application == null ? null : application.getMenuBackgroundColor(), Color.WHITE);
    }

    public int appMenuFavColor() {
        return parseColor(application == null ? null : application.getMenuFavColor(),
                ContextCompat.getColor(context, R.color.an_accent_background));
    }

    private int parseColor(String color, int defaultColor) {
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }
        try {
            // For example "#FF0000" gives opaque red, 0xFFFF0000; text Color.parseColor rejects
            // throws IllegalArgumentException.
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "bad colour " + color);
            return defaultColor;
        }
    }

    /**
     * "" when the menu has no header image.
     */
    public String appMenuHeaderImageUrl() {
        return application == null || application.getMenuHeaderImageUrl() == null ? "" : application.getMenuHeaderImageUrl();
    }

    /**
     * "" when the header image opens nothing.
     */
    public String appMenuHeaderTargetUrl() {
        return application == null || application.getMenuHeaderTargetUrl() == null ? "" : application.getMenuHeaderTargetUrl();
    }

    /**
     * Null or "" when the app asks for no rating.
     */
    public String getAppRateUrl() {
        return application == null ? null : application.getAppRateUrl();
    }

    public String getYoutubeApiKey() {
        return application == null ? null : application.getYoutubeApiKey();
    }

    /**
     * The id of the notification channel of the media notification.
     */
    public String getMediaChannelId() {
        // Derived from the package: "com.example.radio" gives "com.example.radio.media".
        return context.getPackageName() + ".media";
    }

    /**
     * The same level as Application.getAdLogLevel(); 0 while the application is not loaded.
     */
    public int getAppLogLevel() {
        return application == null ? 0 : application.getAdLogLevel();
    }

    /**
     * The user's answer to the consent question: null while the user has not answered.
     */
    public Boolean isGdprUserConsent() {
        // contains tells an unanswered question apart from a stored false.
        if (!preferences.contains(KEY_GDPR_USER_CONSENT)) {
            return null;
        }
        return preferences.getBoolean(KEY_GDPR_USER_CONSENT, false);
    }

    public void setGdprUserConsent(boolean consent) {
        preferences.edit().putBoolean(KEY_GDPR_USER_CONSENT, consent).apply();
    }

    public String getApplicationName() {
        // The resource name stands in while not loaded or when the loaded name is empty.
        return application == null || TextUtils.isEmpty(application.getName())
                ? context.getString(R.string.cfg_application_name) : application.getName();
    }

    public boolean isPixalateEnabled() {
        return application != null && application.getPixalateEnabled();
    }

    /**
     * "" when the application has none.
     */
    public String getAdmobAppId() {
        return application == null || application.getAdmobAppId() == null ? "" : application.getAdmobAppId();
    }

    /**
     * "" when the application has none.
     */
    public String getAerServAppId() {
        return application == null || application.getAerServAppId() == null ? "" : application.getAerServAppId();
    }
}
