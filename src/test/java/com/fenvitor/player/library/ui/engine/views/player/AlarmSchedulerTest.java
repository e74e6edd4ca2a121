/*
 * Checks the alarm rules with fixed times and Robolectric's alarm manager shadow. nextAlarmTime
 * picks the next trigger from a given now. onAlarmFired either switches a one-off alarm off and
 * leaves nothing scheduled, or keeps a repeating alarm on with its next trigger set. The alarm
 * helper fills both repeat fields of AlarmState together, and time builds the milliseconds for
 * days of May 2024 in the default time zone.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

    @Test
    public void theAlarmGoesOffAtItsTimeNextOnARepeatDayOrAnyDayWithoutThem() {
        // From Wednesday the 15th at 08:00: 09:30 is still ahead today. 07:00 has passed, so with
        // no repeat days it falls on the 16th. Repeating on Monday (0), it falls on Monday the
        // 20th. Repeating on Wednesday (2), 08:00 equals now and is not taken, so it falls a week
        // later on the 22nd.
        long wednesdayEight = time(15, 8, 0);
        assertEquals(time(15, 9, 30), AlarmScheduler.nextAlarmTime(alarm(9, 30), wednesdayEight));
        assertEquals(time(16, 7, 0), AlarmScheduler.nextAlarmTime(alarm(7, 0), wednesdayEight));
        assertEquals(time(20, 7, 0), AlarmScheduler.nextAlarmTime(alarm(7, 0, 0), wednesdayEight));
        assertEquals(time(22, 8, 0), AlarmScheduler.nextAlarmTime(alarm(8, 0, 2), wednesdayEight));
    }

    @Test
    public void aFiredAlarmIsSwitchedOffUnlessItRepeats() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Once fired, a one-off 07:00 alarm is stored as off and leaves no alarm scheduled.
        AlarmScheduler.save(context, alarm(7, 0));
        AlarmScheduler.onAlarmFired(context);
        assertFalse(AlarmScheduler.load(context).isEnabled());
        assertNull(alarms.peekNextScheduledAlarm());

        // Repeating only on Monday, the alarm stays on and its next trigger is a Monday at 7. The
        // date is not checked, since the real clock of the run decides which Monday that is.
        AlarmScheduler.save(context, alarm(7, 0, 0));
        AlarmScheduler.onAlarmFired(context);
        assertTrue(AlarmScheduler.load(context).isEnabled());
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(Calendar.MONDAY, next.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
    }

    /** An alarm switched on at that time, repeating on the days given (0 = Monday). */
    private static AlarmState alarm(int hour, int minute, int... repeatDays) {
        AlarmState alarm = new AlarmState();
        alarm.setEnabled(true);
        alarm.getAlarmDate().set(Calendar.HOUR_OF_DAY, hour);
        alarm.getAlarmDate().set(Calendar.MINUTE, minute);
        // Indexes 0 to 6 map Monday to Sunday onto the Calendar constants, whose own numbering
        // starts at Sunday, so both fields record the same day.
        int[] calendarDays = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
        for (int day : repeatDays) {
            alarm.getRepeatDays()[day] = true;
            alarm.getRepeatCalendarDays().add(calendarDays[day]);
        }
        return alarm;
    }

    /** That day of May 2024 (the 15th is a Wednesday), at that time. */
    private static long time(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current seconds and milliseconds, so equal arguments give equal millis
        // and the assertions can compare exactly.
        calendar.clear();
        calendar.set(2024, Calendar.MAY, day, hour, minute);
        return calendar.getTimeInMillis();
    }
}
