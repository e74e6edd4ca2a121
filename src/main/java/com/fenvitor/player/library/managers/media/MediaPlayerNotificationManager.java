/*
 * Keeps one foreground media notification in step with the player's entry events. A subscription
 * made in the constructor shows or refreshes the notification when playback starts or pauses, and
 * removes it when the entry is cleared or playback errors, ends or stops. Each show rebuilds the
 * builder from scratch: a play or pause action chosen from the current playing state, titles that
 * depend on whether the stream is live, and any cached artwork. Artwork is fetched asynchronously
 * after the notification is posted, and a successful load stores the bitmap and shows the
 * notification again for the current stream.
 */
package com.fenvitor.player.library.managers.media;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.media.session.MediaButtonReceiver;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import rx.Subscription;

public class MediaPlayerNotificationManager {
    private static final String LOG_TAG = MediaPlayerNotificationManager.class.getSimpleName();
    /**
     * Every startForeground call passes this same id, so each show replaces the previous
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String TAG = MediaPlayerNotificationManager.class.getSimpleName();

    /**
     * Holds the current manager so init can cancel its subscription before replacing it.
     */
    private static MediaPlayerNotificationManager instance;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    private ExoPlayerService service;
    private Subscription subscriptionEvent;
    private Stream stream;

    /**
     * Artwork for the current stream, kept across rebuilds so a refresh on pause or play does not
     * load it again; it is cleared when the stream id changes.
     */
    private Bitmap bitmap = null;

    /**
     * Calling init again unsubscribes the previous instance from entry events, so two managers
     * never both react to the same event.
     */
    public static void init(ExoPlayerService service) {
        if (instance != null) {
            instance.clean();
        }
        instance = new MediaPlayerNotificationManager(service);
    }

    private MediaPlayerNotificationManager(ExoPlayerService service) {
        this.service = service;
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        // A null entry clears the stream and dismisses. STARTED and PAUSED both show, because
        // addActions picks play or pause from PlayerManager.isPlaying at build time. States not
        // listed fall through the switch with no effect.
        subscriptionEvent = PlayerManager.getInstance().subscribeToEntryEvents(entryEvent -> {
            Log.d(TAG, "Received player event:" + entryEvent.getState());
            if (entryEvent.getEntry() == null) {
                stream = null;
                dismissNotification();
            } else {
                switch (entryEvent.getState()) {
                    case STARTED:
                        showNotification(entryEvent.getEntry());
                        break;
                    case PAUSED:
                        showNotification(entryEvent.getEntry());
                        break;
                    case ERROR:
                    case END:
                    case STOPPED:
                        dismissNotification();
                        break;
                }
            }
        });

        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        Log.d(TAG, "createNotificationChannel");
        String name = service.getString(R.string.cfg_application_name);
        String description = "";
        // Low importance keeps the channel from making a sound each time the notification is
        // rebuilt.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel =
                new NotificationChannel(ApplicationManager.getInstance().getMediaChannelId(), name, importance);
        mChannel.setDescription(description);
        mChannel.enableLights(true);
        mChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Synchronized with dismissNotification so a show and a dismiss cannot interleave on the
     * builder and stream fields. Any exception while building is logged and swallowed, so the
     * event callback never throws into the subscription.
     */
    private synchronized void showNotification(Stream entry) {
        Log.d(TAG, "showNotification");
        if (service == null || entry == null) {
            Log.e(TAG, "Service or stream is null...Abort show notification");
            return;
        }
        try {
            // The id of the stream shown before is captured before this.stream is overwritten, so
            // createNotificationBuilder can tell whether the cached artwork still belongs to the
            // stream.
            String lastStreamId = "";
            if (this.stream != null)
                lastStreamId = this.stream.getId();
            this.stream = entry;
            createNotificationBuilder(lastStreamId);
        } catch (Exception ex) {
            Log.e(TAG, "Could not not show notification", ex);
        }
    }

    /**
     * Passing true to stopForeground also removes the notification; the builder and the stream are
     * dropped so a later show starts from scratch and artwork still loading is discarded.
     */
    private synchronized void dismissNotification() {
        Log.d(LOG_TAG, "dismissNotification");
        if (service != null) {
            service.stopForeground(true);
        }
        notificationBuilder = null;
        stream = null;
    }

    /**
     * Adds a single action, which becomes index 0, the one setShowActionsInCompactView(0) shows.
     * It needs notificationBuilder already assigned. While playing, the action sends a pause media
     * button; otherwise it sends play.
     */
    private void addActions() {
        Log.d(TAG, "updatePlayPauseAction");
        String label;
        int icon;
        PendingIntent intent;
        if (PlayerManager.getInstance().isPlaying()) {
            label = service.getString(R.string.an_label_pause);
            icon = R.drawable.uamp_ic_pause_white_24dp;
            intent = MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PAUSE);
        } else {
            label = service.getString(R.string.an_label_play);
            icon = R.drawable.uamp_ic_play_arrow_white_24dp;
            intent = MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PLAY);
        }
        notificationBuilder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    /**
     * Only cancels the event subscription; it does not remove a notification that is already
     * showing.
     */
    private void clean() {
        if (subscriptionEvent != null) {
            subscriptionEvent.unsubscribe();
            subscriptionEvent = null;
        }
    }

    /**
     * Requires this.stream to be non-null, which showNotification guarantees. Order of steps:
     * build the notification, add the action, set the texts, apply the artwork, go foreground,
     * then load any missing artwork.
     */
    private void createNotificationBuilder(String lastStreamId) {
        // The cancel button and swiping the notification away (the delete intent) both send a
        // pause media button, not a stop.
        notificationBuilder = new NotificationCompat.Builder(service, ApplicationManager.getInstance().getMediaChannelId())
            .setStyle(
                new MediaStyle()
                    .setMediaSession(service.getSession().getSessionToken())
                    .setShowActionsInCompactView(0)
                    .setShowCancelButton(true)
                    .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PAUSE)))
            .setSmallIcon(R.drawable.an_player_notification_icon)
            .setColorized(true)
            .setColor(service.getResources().getColor(R.color.an_player_color))
            .setOnlyAlertOnce(true)
            .setContentIntent(createContentIntent())
            .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PAUSE))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setTicker(service.getString(R.string.cfg_application_name))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        addActions();

        // For a non-live stream, the title is the stream name, the text is its channel name, and
        // the subtext is the last station's name. For a live stream, the station name becomes the
        // title and the stream name the text.
        if (!stream.getLive()) {
            notificationBuilder.setContentTitle(stream.getName())
                .setContentText(getChannelName(stream))
                .setSubText(getStationName());
        } else {
            notificationBuilder.setContentTitle(getStationName()).setContentText(stream.getName());
        }

        // For example, a previous id "a" and a new stream "b" clear the bitmap, so the artwork of
        // "a" is not shown on "b". A pause or play on "b" keeps both the bitmap and the skipped
        // reload.
        if (!lastStreamId.equals(stream.getId())) {
            bitmap = null;
        }
        try {
            if (bitmap != null) {
                notificationBuilder.setLargeIcon(bitmap);
            }
        } catch (Throwable ex) {
            Log.e(TAG, "Could not set large icon for notification...", ex);
        }

        // The service is started through startForegroundService before startForeground posts the
        // notification under NOTIFICATION_ID.
        Intent intent = new Intent(service, ExoPlayerService.class);
        ContextCompat.startForegroundService(service, intent);
        service.startForeground(NOTIFICATION_ID, notificationBuilder.build());

        // A load starts only when no bitmap is cached and a URL exists. The callback re-enters
        // showNotification, where the stream id is unchanged and the bitmap is now set, so no
        // second load starts and each stream's artwork loads once.
        String iconUrl = ChannelsManager.getInstance().getImageForStream(stream);
        if (bitmap == null && !TextUtils.isEmpty(iconUrl)) {
            GlideManager.getGlideAsBitmap(service, iconUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // If playback was cleared or moved to a stream with other artwork while the
                        // image was loading, the result is discarded so no notification comes back
                        // after dismissal and no stream shows another's artwork.
                        if (iconUrl.equals(ChannelsManager.getInstance().getImageForStream(MediaPlayerNotificationManager.this.stream))) {
                            MediaPlayerNotificationManager.this.bitmap = resource;
                            showNotification(MediaPlayerNotificationManager.this.stream);
                        }
                    }
                });
        }
    }

    /**
     * Opening the notification brings the existing screen to the front instead of stacking a new
     * one, and passes the station of the current stream's channel, or else the last station.
     */
    private PendingIntent createContentIntent() {
        Intent openUI = new Intent(service, SingleScreenActivity.class);
        openUI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The station of the stream's channel is preferred; with no channel, or no station found
        // for it, the last station id is sent.
        Station station = stream.getChannel() != null
            ? StationManager.getInstance().getStationForChannel(stream.getChannel().getId()) : null;
        openUI.putExtra(SingleScreenActivity.KEY_STATION_ID,
            station != null ? station.getId() : ApplicationManager.getLastStationId());
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
        // overwrite its extras with the latest station id.
        return PendingIntent.getActivity(service, 0, openUI,
            PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns an empty string when the stream has no channel, so the content text is never null.
     */
    private String getChannelName(Stream stream) {
        if (stream.getChannel() != null) {
            return stream.getChannel().getName();
        } else {
            return "";
        }
    }

    /**
     * Takes the name from the last station in ApplicationManager, not from the stream, and returns
     * an empty string when there is none.
     */
    private String getStationName() {
        if (ApplicationManager.getInstance().getLastStation() != null) {
            return ApplicationManager.getInstance().getLastStation().getName();
        } else {
            return "";
        }
    }
}
