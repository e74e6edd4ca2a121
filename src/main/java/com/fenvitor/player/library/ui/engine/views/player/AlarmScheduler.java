package com.fenvitor.player.library.ui.engine.views.player;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Keeps the alarm set in AlarmDialog and schedules AlarmReceiver for it. The alarm and its stream
 * are saved, so the alarm can play in a process that the alarm itself started. An alarm without
 * repeat days fires once, at the next time of day it is set to; one with repeat days fires at that
 * time on each of them.
 */
public class AlarmScheduler {

    private static final String TAG = AlarmScheduler.class.getSimpleName();

    /**
     * Intent extra holding the stream URL, set in schedule.
     */
    static final String EXTRA_STREAM_TO_PLAY = "StreamToPlay";

    private static final String PREFERENCES = "AlarmState";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_HOUR = "hour";
    private static final String KEY_MINUTE = "minute";
    // one character per day, Monday first, "1" for a repeat day
    private static final String KEY_REPEAT_DAYS = "repeat_days";
    private static final String KEY_STREAM_ID = "stream_id";
    private static final String KEY_STREAM_URL = "stream_url";
    private static final String KEY_STREAM_NAME = "stream_name";
    private static final String KEY_STREAM_IMAGE = "stream_image";
    private static final String KEY_STREAM_TYPE = "stream_type";
    private static final String KEY_STREAM_LIVE = "stream_live";
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_CHANNEL_NAME = "channel_name";

    // the calendar day of each repeat day, in the order of AlarmState.getRepeatDays()
    private static final int[] CALENDAR_DAYS = {
            Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
            Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY
    };

    /**
     * Opens AlarmDialog with the saved alarm, set to play the given stream; Save keeps and
     * schedules it.
     */
    static void showAlarmDialog(AppCompatActivity activity, Stream stream) {
        // The save listener keeps the application context, so it does not hold on to the activity.
        Context context = activity.getApplicationContext();
        AlarmState alarmState = load(context);
        // Without a stream, the saved one stays.
        if (stream != null) {
            alarmState.setStreamToPlay(stream);
        }
        AlarmDialog dialog = new AlarmDialog();
        dialog.setAlarmState(alarmState);
        dialog.setListener(new AlarmDialog.AlarmDialogListener() {
            @Override
            public void onSave(AlarmState savedState) {
                // Saved before scheduling, so onAlarmFired loads the state that was scheduled.
                save(context, savedState);
                schedule(context, savedState);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "alarm_dialog");
    }

    /**
     * Called when the alarm has fired: a repeating alarm is scheduled for its next day, a single
     * one is switched off. Returns the stream the alarm plays, or null when it has none.
     */
    public static Stream onAlarmFired(Context context) {
        AlarmState alarmState = load(context);
        // A repeating alarm is set again from now, which moves it past the time that just fired. A
        // single alarm is only switched off, since nothing is left to cancel.
        if (alarmState.isRepeat()) {
            schedule(context, alarmState);
        } else {
            alarmState.setEnabled(false);
            save(context, alarmState);
        }
        return alarmState.getStreamToPlay();
    }

    static AlarmState load(Context context) {
        SharedPreferences preferences = getPreferences(context);
        AlarmState alarmState = new AlarmState();
        alarmState.setEnabled(preferences.getBoolean(KEY_ENABLED, false));

        // With no saved hour, the alarm time is now.
        Calendar alarmDate = Calendar.getInstance();
        if (preferences.contains(KEY_HOUR)) {
            alarmDate.set(Calendar.HOUR_OF_DAY, preferences.getInt(KEY_HOUR, 0));
            alarmDate.set(Calendar.MINUTE, preferences.getInt(KEY_MINUTE, 0));
            alarmDate.set(Calendar.SECOND, 0);
        }
        alarmState.setAlarmDate(alarmDate);

        // Missing or short strings count as off. For example, "1010000" gives Monday and
        // Wednesday.
        String savedDays = preferences.getString(KEY_REPEAT_DAYS, "");
        boolean[] repeatDays = new boolean[CALENDAR_DAYS.length];
        List<Integer> repeatCalendarDays = new ArrayList<>();
        for (int i = 0; i < CALENDAR_DAYS.length; i++) {
            repeatDays[i] = i < savedDays.length() && savedDays.charAt(i) == '1';
            if (repeatDays[i]) {
                repeatCalendarDays.add(CALENDAR_DAYS[i]);
            }
        }
        alarmState.setRepeatDays(repeatDays);
        alarmState.setRepeatCalendarDays(repeatCalendarDays);

        // The stream is restored only when its id was saved; without the id, the other stream keys
        // are not read.
        if (preferences.contains(KEY_STREAM_ID)) {
            Stream stream = new Stream();
            stream.setId(preferences.getString(KEY_STREAM_ID, null));
            stream.setUrl(preferences.getString(KEY_STREAM_URL, null));
            stream.setName(preferences.getString(KEY_STREAM_NAME, null));
            stream.setImage(preferences.getString(KEY_STREAM_IMAGE, null));
            String type = preferences.getString(KEY_STREAM_TYPE, null);
            if (type != null) {
                // The type is stored from name() in save, so renaming a constant stops an alarm
                // saved with it from loading.
                stream.setType(Stream.TypeEnum.valueOf(type));
            }
            // Treated as live when not saved.
            stream.setLive(preferences.getBoolean(KEY_STREAM_LIVE, true));
            if (preferences.contains(KEY_CHANNEL_ID)) {
                Channel channel = new Channel();
                channel.setId(preferences.getString(KEY_CHANNEL_ID, null));
                channel.setName(preferences.getString(KEY_CHANNEL_NAME, null));
                stream.setChannel(channel);
            }
            alarmState.setStreamToPlay(stream);
        }
        return alarmState;
    }

    static void save(Context context, AlarmState alarmState) {
        StringBuilder repeatDays = new StringBuilder();
        for (boolean day : alarmState.getRepeatDays()) {
            repeatDays.append(day ? '1' : '0');
        }
        SharedPreferences.Editor editor = getPreferences(context).edit()
                .putBoolean(KEY_ENABLED, alarmState.isEnabled())
                .putInt(KEY_HOUR, alarmState.getAlarmDate().get(Calendar.HOUR_OF_DAY))
                .putInt(KEY_MINUTE, alarmState.getAlarmDate().get(Calendar.MINUTE))
                .putString(KEY_REPEAT_DAYS, repeatDays.toString());

        Stream stream = alarmState.getStreamToPlay();
        if (stream != null) {
            editor.putString(KEY_STREAM_ID, stream.getId())
                    .putString(KEY_STREAM_URL, stream.getUrl())
                    .putString(KEY_STREAM_NAME, stream.getName())
                    .putString(KEY_STREAM_IMAGE, stream.getImage())
                    .putString(KEY_STREAM_TYPE, stream.getType() != null ? stream.getType().name() : null)
                    .putBoolean(KEY_STREAM_LIVE, stream.getLive());
            if (stream.getChannel() != null) {
                editor.putString(KEY_CHANNEL_ID, stream.getChannel().getId())
                        .putString(KEY_CHANNEL_NAME, stream.getChannel().getName());
            } else {
                // Removed so that a stream without a channel does not load the previous stream's
                // channel.
                editor.remove(KEY_CHANNEL_ID).remove(KEY_CHANNEL_NAME);
            }
        } else {
            editor.remove(KEY_STREAM_ID);
        }
        // apply() writes in the background but updates the preferences in memory at once, so a
        // following load sees the change.
        editor.apply();
    }

    /**
     * Replaces the scheduled alarm with the next one of this state, or cancels it when the alarm
     * is off.
     */
    static void schedule(Context context, AlarmState alarmState) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Same receiver, request code 0 and no data each time, so this PendingIntent matches the
        // one scheduled before. cancel therefore removes the old alarm, and FLAG_UPDATE_CURRENT
        // replaces its extra.
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(EXTRA_STREAM_TO_PLAY, alarmState.getStreamToPlayUrl());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Cancelled first, so at most one alarm is ever pending.
        alarmManager.cancel(pendingIntent);
        if (!alarmState.isEnabled()) {
            Log.d(TAG, "alarm off");
            return;
        }

        long triggerAt = nextAlarmTime(alarmState, System.currentTimeMillis());
        Log.d(TAG, "alarm at " + triggerAt);
        // From Android 12, an exact alarm is refused without the exact-alarm permission, so an
        // inexact one is set instead and may fire late. From Android 6, both kinds fire in idle
        // mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
    }

    /**
     * The first time after now at the alarm's hour and minute that falls on a repeat day, or on
     * any day when there are none: a time already past today moves to a later day.
     */
    static long nextAlarmTime(AlarmState alarmState, long now) {
        Calendar alarm = Calendar.getInstance();
        alarm.setTimeInMillis(now);
        alarm.set(Calendar.HOUR_OF_DAY, alarmState.getAlarmDate().get(Calendar.HOUR_OF_DAY));
        alarm.set(Calendar.MINUTE, alarmState.getAlarmDate().get(Calendar.MINUTE));
        alarm.set(Calendar.SECOND, 0);
        alarm.set(Calendar.MILLISECOND, 0);
        List<Integer> days = alarmState.getRepeatCalendarDays();
        // The result is strictly after now, so a time earlier than or equal to now, even within
        // the same minute, moves to a later day. With now Tuesday 08:00 and the alarm at 07:30, no
        // repeat days gives Wednesday 07:30, and Monday only gives next Monday 07:30.
        while (alarm.getTimeInMillis() <= now
                || (!days.isEmpty() && !days.contains(alarm.get(Calendar.DAY_OF_WEEK)))) {
            alarm.add(Calendar.DAY_OF_YEAR, 1);
        }
        return alarm.getTimeInMillis();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
