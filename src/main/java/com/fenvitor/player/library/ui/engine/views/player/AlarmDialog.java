/*
 * Shows a dialog for editing one alarm: an on/off switch, a time chosen in a TimePickerDialog, and
 * weekdays chosen in a nested multi-choice dialog. onCreateDialog copies the enabled flag, time,
 * weekday flags and weekday list out of the AlarmState into fields. The handle methods fill the
 * views from those fields and let user actions change them. Save writes the fields back into that
 * same AlarmState and passes it to the listener. Call setAlarmState before the dialog is created,
 * or a fresh default AlarmState is used.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.kyleduo.switchbutton.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmDialog extends DialogFragment {

    /**
     * Working copy of the switch state, read by Save.
     */
    private boolean enabled;
    /**
     * Seven flags where index 0 is Monday and index 6 is Sunday, matching CALENDAR_DAYS and
     * repeaterDays.
     */
    private boolean[] repeatDays;
    /**
     * The state's own Calendar, so time changes go straight into it.
     */
    private Calendar alarmDate;
    /**
     * The state's own list of Calendar day constants, cleared and refilled in place by
     * buildCalendarDays.
     */
    private List<Integer> calendarDays;

    private AlarmDialogListener listener;

    /**
     * Maps a repeatDays index to its Calendar constant, for example index 2 to Calendar.WEDNESDAY.
     */
    private static final int[] CALENDAR_DAYS = {
            Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
            Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY
    };
    /**
     * Used as is when setAlarmState is never called: disabled, no weekdays, current time.
     */
    private AlarmState alarmState = new AlarmState();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Do nothing
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build the dialog and set up the button click handlers
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View alarmView = inflater.inflate(R.layout.an_alarm_settings, null);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setTitle(StringsManager.getInstance().getString(R.string.an_alarm_title).toUpperCase())
                .setView(alarmView)
                // Add action buttons
                .setPositiveButton(StringsManager.getInstance().getString(R.string.an_save), (dialog, id) -> {
                    // Without a listener Save only closes the dialog and writes nothing back.
                    if (listener != null) {
                        alarmState.setEnabled(enabled);
                        alarmState.setRepeatCalendarDays(calendarDays);
                        alarmState.setRepeatDays(repeatDays);
                        alarmState.setAlarmDate(alarmDate);
                        listener.onSave(alarmState);
                    }

                })
                .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), (dialog, id) -> {

                });

        // The fields below must be read from alarmState before the three handle methods run,
        // because each of those methods fills its views from the fields.
        Dialog dialog = builder.create();

        //init states
        enabled = alarmState.isEnabled();
        alarmDate = alarmState.getAlarmDate();
        // This is the same list object the state holds, not a copy.
        calendarDays = alarmState.getRepeatCalendarDays();
        // handleRepeatAlarm replaces this with a clone at once, so the state's array itself is
        // only replaced when Save assigns it.
        repeatDays = alarmState.getRepeatDays();

        //set specific dialog information
        handleCheckAlarm(alarmView);
        handleRepeatAlarm(alarmView);
        handleAlarmTime(alarmView);

        return dialog;
    }

    /**
     * Binds the switch to enabled and greys out the time and repeat rows while it is off.
     */
    private void handleCheckAlarm(View alarmLayoutView) {
        SwitchButton switchButton = alarmLayoutView.findViewById(R.id.alarm_switch_btn);
        switchButton.setChecked(enabled);

        // Applied once before the listener is attached so the rows match the initial state.
        toggleAlarmButtons(alarmLayoutView, enabled);

        switchButton.setOnCheckedChangeListener((compoundButton, isSwitch) -> {
            enabled = isSwitch;
            toggleAlarmButtons(alarmLayoutView, enabled);
        });

        TextView alarmText = alarmLayoutView.findViewById(R.id.alarm_text);
        alarmText.setText(StringsManager.getInstance().getString(R.string.an_enable_alarm));

        TextView alarmTextDescription = alarmLayoutView.findViewById(R.id.alarm_text_description);
        alarmTextDescription.setText(StringsManager.getInstance().getString(R.string.an_alarm_description));
    }

    /**
     * The enabled parameter hides the field, so the listener passes the value it has just stored;
     * disabled rows get 40% opacity.
     */
    private void toggleAlarmButtons(View alarmLayoutView, boolean enabled) {
        alarmLayoutView.findViewById(R.id.repeat_alarm).setEnabled(enabled);
        alarmLayoutView.findViewById(R.id.alarm_time).setEnabled(enabled);
        alarmLayoutView.findViewById(R.id.repeat_alarm).setAlpha(enabled ? 1f : 0.4f);
        alarmLayoutView.findViewById(R.id.alarm_time).setAlpha(enabled ? 1f : 0.4f);
    }

    public void setListener(AlarmDialogListener listener) {
        this.listener = listener;
    }

    public AlarmDialogListener getListener() {
        return listener;
    }

    /**
     * Shows the current alarm time and opens a 12-hour time picker seeded with it when the row is
     * tapped.
     */
    private void handleAlarmTime(View alarmLayoutView) {
        TextView alarmTimeText = alarmLayoutView.findViewById(R.id.alarm_time_text);
        alarmTimeText.setText(StringsManager.getInstance().getString(R.string.an_alarm_time));

        View alarmTimeButton = alarmLayoutView.findViewById(R.id.alarm_time);
        TextView alarmTimeValue = alarmLayoutView.findViewById(R.id.alarm_time_value);

        alarmTimeValue.setText(displayAlarmDate(alarmDate));

        alarmTimeButton.setOnClickListener(e -> {
            // The last argument false selects 12-hour mode; the initial hour and minute come from
            // alarmDate.
            TimePickerDialog time = new TimePickerDialog(getContext(), (timePicker, hourOfDay, minute) -> {
                // alarmDate is the Calendar of alarmState, so the time is changed in place.
                // Seconds are zeroed, so the alarm lands on a whole minute, for example 07:30:00.
                alarmDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                alarmDate.set(Calendar.MINUTE, minute);
                alarmDate.set(Calendar.SECOND, 0);

                alarmTimeValue.setText(displayAlarmDate(alarmDate));

            }, alarmDate.get(Calendar.HOUR_OF_DAY), alarmDate.get(Calendar.MINUTE), false);

            //show time picker
            time.show();
        });
    }

    /**
     * Fills the repeat row and opens a weekday picker whose choices take effect only on its Save.
     */
    private void handleRepeatAlarm(View alarmLayoutView) {
        View repeatAlarmButton = alarmLayoutView.findViewById(R.id.repeat_alarm);
        TextView repeatAlarmText = alarmLayoutView.findViewById(R.id.repeat_alarm_text);
        repeatAlarmText.setText(StringsManager.getInstance().getString(R.string.an_repeat_alarm));

        TextView repeatAlarmValue = alarmLayoutView.findViewById(R.id.repeat_alarm_value);
        // Placeholder text that updateRepeatAlarm overwrites on the next line.
        repeatAlarmValue.setText(StringsManager.getInstance().getString(R.string.an_never));

        updateRepeatAlarm(alarmLayoutView, repeatDays);

        repeatAlarmButton.setOnClickListener(e -> {
            String[] days = repeaterDays();
            // A clone, so ticking boxes leaves repeatDays untouched until Save in the picker.
            boolean[] checkedDays = repeatDays.clone();

            new AlertDialog.Builder(getActivity())
                    .setTitle(StringsManager.getInstance().getString(R.string.an_repeat).toUpperCase())
                    .setMultiChoiceItems(days, checkedDays, (dialog, which, isChecked) -> {
                        checkedDays[which] = isChecked;
                    })
                    .setPositiveButton(StringsManager.getInstance().getString(R.string.an_save), (dialogInterface, i) -> {
                        // Commits the ticked days: repeatDays becomes a copy and the day list and
                        // label are rebuilt.
                        updateRepeatAlarm(alarmLayoutView, checkedDays);
                    })
                    .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), (dialogInterface, i) -> {
                        // Rebuilds the list and label from the unchanged repeatDays, discarding
                        // the ticks.
                        revertRepeatAlarm(alarmLayoutView);
                    })
                    .create()
                    .show();
        });
    }

    /**
     * Stores a copy so later edits to the passed array cannot reach repeatDays.
     */
    private void updateRepeatAlarm(View alarmLayoutView, boolean[] days) {
        repeatDays = days.clone();
        buildCalendarDays(alarmLayoutView, days);
    }

    private void revertRepeatAlarm(View alarmLayoutView) {
        buildCalendarDays(alarmLayoutView, repeatDays.clone());
    }

    /**
     * Rebuilds calendarDays and the label from the flags; with Monday and Wednesday set and names
     * "Monday" and "Wednesday", the list becomes [MONDAY, WEDNESDAY] and the label ",Mon,Wed"
     * becomes "Mon,Wed".
     */
    private void buildCalendarDays(View alarmLayoutView, boolean[] days) {
        calendarDays.clear();
        TextView repeatAlarmValue = alarmLayoutView.findViewById(R.id.repeat_alarm_value);
        StringBuilder displayDays = new StringBuilder();

        for (int i = 0; i < days.length; i++) {
            if (days[i]) {
                calendarDays.add(CALENDAR_DAYS[i]);
                // Each day name must have at least three characters or substring throws.
                displayDays.append(",").append(repeaterDays()[i].substring(0, 3));
            }
        }
        // No day ticked means the label shows the "never" text.
        if (displayDays.length() == 0) {
            displayDays = new StringBuilder(StringsManager.getInstance().getString(R.string.an_never));
        }
        // Drops the comma placed before the first day.
        repeatAlarmValue.setText(displayDays.toString().replaceFirst(",", ""));
    }

    /**
     * Order must stay Monday to Sunday to line up with CALENDAR_DAYS and repeatDays.
     */
    private String[] repeaterDays() {
        List<String> days = Arrays.asList(
                StringsManager.getInstance().getString(R.string.an_monday),
                StringsManager.getInstance().getString(R.string.an_tuesday),
                StringsManager.getInstance().getString(R.string.an_wednesday),
                StringsManager.getInstance().getString(R.string.an_thursday),
                StringsManager.getInstance().getString(R.string.an_friday),
                StringsManager.getInstance().getString(R.string.an_saturday),
                StringsManager.getInstance().getString(R.string.an_sunday)
        );
        return days.toArray(new String[days.size()]);
    }

    /**
     * Package-private; must be called before the dialog is created, since onCreateDialog reads the
     * state.
     */
    void setAlarmState(AlarmState alarmState) {
        this.alarmState = alarmState;
    }

    /**
     * Formats as 12-hour time with an AM/PM marker in the default locale, for example 19:05 as
     * "07:05 PM".
     */
    private String displayAlarmDate(Calendar calendar) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a");
        return simpleDateFormat.format(new Date(calendar.getTimeInMillis()));
    }

    /**
     * Receives the same AlarmState that was passed in, updated with the dialog's values.
     */
    public static abstract class AlarmDialogListener {
        public abstract void onSave(AlarmState alarmState);
    }

}
