/*
 * Android service that owns the one current EntryPlayer and turns PlayerManager actions (play,
 * pause, seek, forward, backward, recording, stop) into calls on it. onCreate opens a media
 * session for media buttons. It then sets up the service through initExoPlayer, either at once or
 * after the library initializer reports success, and stops itself if initialization fails. A PLAY
 * creates a player matched to the stream type, resumes the same stream, or stops the old player
 * and builds a new one. An ERROR event for the current entry clears the player so the next PLAY
 * rebuilds it. Audio focus is requested before playing and given up on pause or stop, except for
 * YoutubePlayer instances.
 */
package com.fenvitor.player.library.managers.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.session.MediaButtonReceiver;

import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.playerlibrary.model.Stream;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Service that is responsible with media streaming etc.
 *
 */
public class ExoPlayerService extends Service {

    static final String TAG = ExoPlayerService.class.getSimpleName();

    /**
     * The single active player, shared by handleAction, handleEvent and the focus listener; null
     * before the first PLAY, after an ERROR event for its entry, or when getPlayer could not build
     * one.
     */
    private EntryPlayer player = null;
    private AudioManager audioManager;
    /**
     * Set only when a transient focus loss paused a started stream, so that regaining focus
     * resumes it; a permanent loss leaves it unset.
     */
    private boolean autoResume = false;


    /**
     * Created in onCreate; media-button intents are routed to it in onStartCommand, and start sets
     * its album-art metadata.
     */
    MediaSessionCompat session = null;

    public MediaSessionCompat getSession() {
        return session;
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new LocalBinder, through which a caller in the same process reaches
        // this service instance.
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        if (intent != null) {
            Log.d(TAG, "handleIntent");
            // Media key intents are handed to the session for dispatch; a null intent is skipped.
            MediaButtonReceiver.handleIntent(session, intent);
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated until a new start
        // request arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");

        // create a session for managing the media button from player
        session = new MediaSessionCompat(this, "MusicService");
        // These flags let the session receive media buttons and transport controls, and activating
        // it lets it start getting them.
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setActive(true);

        // Setting up the player needs the library and application managers; when they are not
        // ready, the initializer is created if missing and setup waits for its result.
        if (isAppInitialized()) {
            initExoPlayer();
        } else {
            // app not initialized from on create.
            // audionow initializer is not initialized and the service was started before the library as init
            if (Initializer.getInstance() == null) {
                // try to init the audio now library
                Initializer.initialize(getApplication());
            }

            // and listen for the result
            Initializer.getInstance().subscribe(initialized -> {
                // On success the same initExoPlayer path runs as in the ready case; on failure the
                // service stops itself without ever subscribing to player actions.
                if (initialized) {
                    Log.d(TAG, "initialized of app was successful");
                    initExoPlayer();
                } else {
                    Log.d(TAG, "initialized of app failed");
                    // close the service because the initialization of lib has failed
                    stopSelf();
                }
            });
        }
    }

    /**
     * True only when the initializer exists and reports initialized and the application manager
     * exists and holds an application.
     */
    private boolean isAppInitialized() {
        return Initializer.getInstance() != null &&
                Initializer.getInstance().isInitialized() &&
                ApplicationManager.getInstance() != null &&
                ApplicationManager.getInstance().getApplication() != null;
    }

    private void initExoPlayer() {
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Actions drive handleAction and events drive handleEvent; until these subscriptions are
        // made, no playback request reaches this service.
        PlayerManager.getInstance().subscribeToEntryAction(action -> handleAction(action));
        PlayerManager.getInstance().subscribeToEntryEvents(event -> handleEvent(event));

        MediaPlayerNotificationManager.init(this);
    }

    /**
     * Clears the player when an ERROR event names the entry it plays, so the next PLAY takes the
     * create path in handleAction rather than the resume path. EntryPlayer posts ERROR only once
     * it stops retrying, so a player still retrying is kept; events for other entries or states
     * change nothing.
     */
    private synchronized void handleEvent(EntryEvent event) {
        // listen to the error event in order to clear previous players in case of retries or restarts
        if (null != player && event.getState() == EntryEvent.State.ERROR && event.getEntry().getId() != null &&
                event.getEntry().getId().equals(player.getEntry().getId())) {
            // the current entry failed, drop its player
            player = null;
        }
    }

    /**
     * Order matters: PREPARING is posted before the player exists so listeners see the change even
     * if creation fails. The player, possibly null, is then handed to PlayerManager, and a null
     * player is followed by a NONE event with no entry to reset the state.
     */
    private void start(Stream entry) {
        // just in case
        player = null;

        PlayerManager.getInstance().updateEntry(
                new EntryEvent(entry, EntryEvent.State.PREPARING, 0));

        // getPlayer also requests audio focus, so a denied request yields null here.
        player = getPlayer(entry);
        PlayerManager.getInstance().setEntryPlayer(player);

        if (player == null) {
            PlayerManager.getInstance().updateEntry(
                    new EntryEvent(null, EntryEvent.State.NONE, 0));
        }

        String imageForStream = ChannelsManager.getInstance().getImageForStream(entry);
        // Album art is loaded only when the channel manager returns a non-empty image reference.
        if (!TextUtils.isEmpty(imageForStream)) {
            // set icon of entry for notification
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Posted to the main looper because Glide's into() must be called on the main thread.
            // Both the request and the metadata update catch any Throwable and only log it, so an
            // image problem does not interrupt starting playback.
            mainHandler.post(() -> {
                Log.d(TAG, "Set session metadata....");
                try {
                    GlideManager.getGlideAsBitmap(ExoPlayerService.this, imageForStream)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap bitmap,
                                                            @Nullable Transition<? super Bitmap> transition) {
                                    try {
                                        // The metadata holds only the album-art bitmap and
                                        // replaces whatever the session had before.
                                        session.setMetadata(new MediaMetadataCompat
                                                .Builder()
                                                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap)
                                                .build());
                                    } catch (Throwable e) {
                                        Log.e(TAG, "Could not handle session metadata for image:" + imageForStream, e);
                                    }
                                }
                            });

                } catch (Throwable e) {
                    Log.e(TAG, "Could not get glide bitmap metadata for image:" + imageForStream, e);
                }
            });
        }

    }

    /**
     * Handle actions from PlayManager
     */
    private synchronized void handleAction(EntryAction action) {
        Log.d(TAG, "handleAction " + action.getAction());

        // PLAY has three cases. No player creates one, the same stream id resumes, and anything
        // else, including a null entry, stops the current player and starts anew. With a null
        // entry, start posts PREPARING, getPlayer returns null and a NONE event follows.
        if (action.getAction() == EntryAction.Action.PLAY) {

            // create the player
            if (player == null) {
                Log.d(TAG, "createPlayer");
                start(action.getEntry());
            }
            // same stream
            else if (action.getEntry() != null && player.getEntry().getId().equals(action.getEntry().getId())) {
                Log.d(TAG, "resume");
                play();
            }
            // different stream
            else {
                Log.d(TAG, "stop and create");
                // The old player is stopped and its focus given up before start, which requests
                // focus again for the new stream where needed.
                player.stop();
                if (!(player instanceof YoutubePlayer))
                    audioManager.abandonAudioFocus(afChangeListener);

                // create new player
                start(action.getEntry());
            }
        } else if (action.getAction() == EntryAction.Action.PAUSE) {
            // A PAUSE with no entry pauses whatever is loaded; with an entry it applies only when
            // PlayerManager treats both ids as the same stream.
            if (player != null && (action.getEntry() == null || PlayerManager.getInstance()
                    .streamWithSameIdIgnoreAdfull(action.getEntry().getId(), player.getEntry().getId()))) {
                Log.d(TAG, "pause");
                player.pause();
                if (!(player instanceof YoutubePlayer))
                    audioManager.abandonAudioFocus(afChangeListener);
            }
        } else if (action.getAction() == EntryAction.Action.SEEK) {
            if (player != null) {
                Log.d(TAG, "seek");
                // The action value is in seconds while getProgress returns milliseconds, so only
                // the analytics target is scaled: a value of 90 seeks to 90 s and reports 90000
                // ms.
                long fromPosition = player.getProgress();
                long toPosition = action.getValue() * 1000;
                player.seekToPosition((int) action.getValue()); // seconds to seek

                // Seeks are reported to analytics only while PlayerManager says playback is
                // running.
                if (PlayerManager.getInstance().isPlaying()) {    // only for playing entries
                    AnalyticsManager.getInstance().trackSeekEvent(player.getEntry(), fromPosition, toPosition);
                }
            }
        } else if (action.getAction() == EntryAction.Action.FORWARD) {
            if (player != null) {
                long lastPosition = player.getProgress();
                // The position is truncated to whole seconds before adding: progress 65400 ms and
                // value 30 give 65 + 30 = 95, so the player seeks to 95 s and analytics gets 95000
                // ms.
                long currentPosition = lastPosition / 1000 + action.getValue();
                Log.d(TAG, "start forward");
                Log.d(TAG, "Last position:" + lastPosition);
                Log.d(TAG, "Value received:" + action.getValue());
                player.seekToPosition((int) currentPosition); // seconds to seek

                if (PlayerManager.getInstance().isPlaying()) {    // only for playing entries
                    AnalyticsManager.getInstance().trackSeekEvent(player.getEntry(), lastPosition, currentPosition * 1000);
                }
            }
        } else if (action.getAction() == EntryAction.Action.BACKWARD) {
            if (player != null) {
                Log.d(TAG, "start backward");
                long lastPosition = player.getProgress();
                // convert ms to s then do the operation and convert back to ms again
                long currentPosition = lastPosition / 1000 - action.getValue();
                Log.d(TAG, "Last position:" + lastPosition);
                Log.d(TAG, "Value received:" + action.getValue());
                player.seekToPosition((int) currentPosition); // seconds to seek

                if (PlayerManager.getInstance().isPlaying()) {    // only for playing entries
                    AnalyticsManager.getInstance().trackSeekEvent(player.getEntry(), lastPosition, currentPosition * 1000);
                }
            }
        } else if (action.getAction() == EntryAction.Action.START_RECORDING) {
            if (player != null) {
                Log.d(TAG, "start recording");
                // EntryPlayer's own startRecording and stopRecording do nothing, so only
                // subclasses that override them react.
                player.startRecording();
            }
        } else if (action.getAction() == EntryAction.Action.STOP_RECORDING) {
            if (player != null) {
                Log.d(TAG, "stop recording");
                player.stopRecording();
            }
        } else if (action.getAction() == EntryAction.Action.STOP) {
            if (player != null) {
                Log.d(TAG, "stop playing");
                // stop the stream
                player.stopStream();
                if (!(player instanceof YoutubePlayer))
                    audioManager.abandonAudioFocus(afChangeListener);
            }
        } else if (action.getAction() == EntryAction.Action.STOP_STREAM_STATION) {
            if (player != null) {
                Log.d(TAG, "stop playing");
                // stop due to changing station
                player.stop();
                if (!(player instanceof YoutubePlayer))
                    audioManager.abandonAudioFocus(afChangeListener);
            }
        }
    }

    private void play() {
        // YoutubePlayer instances skip the focus request and count as granted; for others play()
        // runs only when the request is granted, otherwise only a log is written.
        int result = AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        if (!(player instanceof YoutubePlayer))
            result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d(TAG, "got audioFocus");
            player.play();
        } else {
            Log.d(TAG, "play: result=" + result);
        }
    }

    /**
     * Needs a non-null entry and URL plus a granted focus request (YOUTUBE skips the request),
     * otherwise returns null. MP4 and MPG give a VideoPlayer, YOUTUBE a YoutubePlayer, DAILYMOTION
     * a DailyMotionPlayer, and OPUS, VORBIS and every other type an AudioPlayer.
     */
    private EntryPlayer getPlayer(Stream entry) {
        if (null != entry && null != entry.getUrl()) {
            // request audio focus except for YouTube
            int result = AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            if (entry.getType() != Stream.TypeEnum.YOUTUBE) {
                result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // instantiate player based on the type of entry
                if (!(entry.getType() == Stream.TypeEnum.MP4 || entry.getType() == Stream.TypeEnum.MPG)) {
                    if (entry.getType() == Stream.TypeEnum.OPUS || entry.getType() == Stream.TypeEnum.VORBIS) {
                        return new AudioPlayer(getApplicationContext(), entry);
                    } else if (entry.getType() == Stream.TypeEnum.YOUTUBE) {
                        return new YoutubePlayer(getApplicationContext(), entry);
                    } else if (entry.getType() == Stream.TypeEnum.DAILYMOTION) {
                        return new DailyMotionPlayer(getApplicationContext(), entry);
                    } else {
                        return new AudioPlayer(getApplicationContext(), entry);
                    }
                } else {
                    return new VideoPlayer(getApplicationContext(), entry);
                }
            } else {
                Log.d(TAG, "getPlayer: result=" + result);
            }
        } else {
            Log.e(TAG, "Cannot get player, entry or url are null");
        }
        return null;
    }

    // Listen to audio focus changes (e.g. loss to other apps or the system)
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        // Acts only for a non-null player that is not a YoutubePlayer; the unbraced outer if makes
        // every branch below depend on that check.
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange " + focusChange);

            if (null != player && !(player instanceof YoutubePlayer))
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    // Only a stream whose last event is STARTED is paused, and autoResume marks it
                    // so that a later AUDIOFOCUS_GAIN restarts it.
                    if (PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.STARTED) {
                        Log.d(TAG, "pause because of audio focus loss transient");
                        autoResume = true;
                        player.pause();
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    if (autoResume) {
                        autoResume = false;
                        // Resumes through the player without a new focus request, since the gain
                        // means focus is held again.
                        player.play();
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    // A permanent loss pauses a started stream without setting autoResume and then
                    // gives focus up, so playback stays paused until a new PLAY.
                    if (PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.STARTED) {
                        Log.d(TAG, "pause because of audio focus loss");
                        player.pause();
                    }
                    audioManager.abandonAudioFocus(afChangeListener);
                }
        }
    };

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ExoPlayerService " + this.toString());
        super.onDestroy();
        // After the normal teardown the whole app process is ended, taking down every component
        // running in it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private enum State {
        PLAY, PREPARE, WAIT, PAUSE, ERRROR;
    }

    /**
     * Returned by onBind so in-process clients can call getService and reach the session and
     * service directly.
     */
    public class LocalBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

}
