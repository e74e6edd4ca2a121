/*
 * Handles the alarm broadcast: an intent with a "StreamToPlay" extra makes sure the player manager
 * exists and starts the alarm stream. Any other intent is only logged.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvitor.player.library.managers.media.PlayerManager;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");

        String streamUrl = intent.getStringExtra("StreamToPlay");
        if(streamUrl != null) {
            Log.i(TAG, "Alarm is triggered for streamUrl:" + streamUrl);
            // In a process the alarm has just started the manager does not exist yet.
            PlayerManager.initialize(context);
            // The URL serves only the null check and the log; the stream is chosen by the manager.
            PlayerManager.getInstance().playAlarmStream();
        }
    }

}
