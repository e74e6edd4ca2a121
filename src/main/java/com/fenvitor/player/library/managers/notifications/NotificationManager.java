/*
 * Loads the per-station notification settings of the current profile id; init must create the
 * singleton first.
 */
package com.fenvitor.player.library.managers.notifications;

import android.util.Log;

import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.playerlibrary.model.NotificationByStation;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The user's notification settings per station, kept in the user's profile on the player API
 * (profiles/{uid}/notifications).
 */
public class NotificationManager {
    private static final String TAG = NotificationManager.class.getSimpleName();

    private static NotificationManager instance;

    public static NotificationManager getInstance() {
        return instance;
    }

    public static synchronized void init() {
        if (instance == null) {
            instance = new NotificationManager();
        }
    }

    /**
     * The settings, on the main thread; an empty list when they cannot be loaded.
     */
    public Subscription subscribeToNotificationsStatus(Action1<List<NotificationByStation>> onNext) {
        // ProfileManager must be initialised before this call, since its uid keys the request.
        ProfileManager profile = ProfileManager.getInstance();
        return profile.getProfilesApi().getNotificationsStatus(profile.getUid())
                .subscribeOn(Schedulers.io())
                .map(list -> list == null ? new ArrayList<NotificationByStation>() : list)
                .onErrorReturn(error -> {
                    Log.e(TAG, "could not load the notification settings", error);
                    return new ArrayList<>();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext);
    }
}
