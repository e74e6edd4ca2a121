package com.fenvitor.player.library.managers.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PurchasePayment;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.playerlibrary.api.ProfilesApi;

import java.util.UUID;

import rx.schedulers.Schedulers;

/**
 * The user's profile: an id generated on first start and kept on the device (sent with every
 * request and used as the profile key on the player API), and the purchases, which are sent to
 * the player API.
 */
public class ProfileManager {
    private static final String TAG = ProfileManager.class.getSimpleName();
    private static final String PREFS = "profile";
    private static final String KEY_UID = "uid";
    private static final String KEY_CACHE_REQUESTS = "cache_requests";

    private static ProfileManager instance;

    /**
     * The application context handed over by init.
     */
    private final Context context;
    private final SharedPreferences preferences;
    private final String uid;
    private ProfilesApi profilesApi;

    /**
     * Null until init has run.
     */
    public static ProfileManager getInstance() {
        return instance;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ProfileManager(context.getApplicationContext());
        }
    }

    private ProfileManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The id is generated once and stored, so it stays the same across restarts until the
        // app's data is cleared.
        String storedUid = preferences.getString(KEY_UID, null);
        if (storedUid == null) {
            storedUid = UUID.randomUUID().toString();
            // apply writes in the background, and the id is used from memory right away, so
            // nothing waits for the write.
            preferences.edit().putString(KEY_UID, storedUid).apply();
        }
        uid = storedUid;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Whether the first load of the application and station data may come from the HTTP cache.
     */
    public boolean isCacheRequestsEnabled() {
        // True when the key was never written.
        return preferences.getBoolean(KEY_CACHE_REQUESTS, true);
    }

    /**
     * Sends the purchase state to the profile in the background; a failure is only logged.
     */
    public void updateProfilePayment(PurchasePayment payment) {
        // The subscription is not kept, so the request cannot be cancelled and finishes even if
        // the caller has gone away.
        getProfilesApi().updatePayment(uid, payment)
                .subscribeOn(Schedulers.io())
                .subscribe(ignored -> Log.d(TAG, "payment sent"),
                        error -> Log.e(TAG, "could not send payment", error));
    }

    /**
     * Built on first use, because the service needs ANRetrofit.init, which runs after this manager
     * exists.
     */
    public synchronized ProfilesApi getProfilesApi() {
        // The method is synchronized, so concurrent first callers build a single service.
        if (profilesApi == null) {
            profilesApi = new ANRetrofit.Builder<ProfilesApi>()
                    .baseUrl(context.getString(R.string.an_player_api))
                    .setService(ProfilesApi.class)
                    .build()
                    .getService();
        }
        return profilesApi;
    }
}
