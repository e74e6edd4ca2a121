/*
 * Broadcast receiver that turns media-button intents into PlayerManager play or pause calls and
 * reports each one to analytics as a player action. The intent's KeyEvent is matched against the
 * key codes PlaybackStateCompat maps to the play and pause actions. Any other key, a missing key
 * event or a missing PlayerManager leads to no action.
 */
package com.fenvitor.player.library.managers.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    private static final String TAG = MediaButtonIntentReceiver.class.getSimpleName();

    private enum MediaKeyEvent {

        /**
         * Key codes come from PlaybackStateCompat.toKeyCode, so they follow the platform's media
         * key mapping for each action.
         */
        PLAY(PlaybackStateCompat.toKeyCode(PlaybackStateCompat.ACTION_PLAY)),
        PAUSE(PlaybackStateCompat.toKeyCode(PlaybackStateCompat.ACTION_PAUSE));

        private int keyCode;

        MediaKeyEvent(int keyCode) {
            this.keyCode = keyCode;
        }

        public int getKeyCode() {
            return keyCode;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w(TAG, "Received action:" + intent.getAction());
        MediaKeyEvent mediaKeyEvent = retrieveKeyEvent(intent);
        if (null == mediaKeyEvent) {
            return;
        }
        if (PlayerManager.getInstance() != null) {
            switch (mediaKeyEvent) {
                case PAUSE:
                    PlayerManager.getInstance().pause();
                    sendEvent(AnalyticsManager.PlayerAction.PAUSE);
                    break;
                case PLAY:
                    PlayerManager.getInstance().play();
                    sendEvent(AnalyticsManager.PlayerAction.PLAY);
                    break;
            }
        }
    }

    private MediaKeyEvent retrieveKeyEvent(Intent intent) {
        // A missing extra gives null, and an unmatched key code also falls through to null; the
        // first enum constant with an equal code wins.
        KeyEvent ev = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        Log.d(TAG, "Received key event:" + ev);
        if (null != ev) {
            for (MediaKeyEvent mediaKeyEvent : MediaKeyEvent.values()) {
                if (mediaKeyEvent.getKeyCode() == ev.getKeyCode()) {
                    return mediaKeyEvent;
                }
            }
        }
        return null;
    }

    private void sendEvent(AnalyticsManager.PlayerAction event) {
        // send player action event
        if (null != AnalyticsManager.getInstance() && ApplicationManager.getInstance() != null) {
            AnalyticsManager.getInstance().trackPlayerAction(ApplicationManager.getInstance().getLastStation(), event, AnalyticsManager.PlayerScreen.micro_player);
        }
    }
}
