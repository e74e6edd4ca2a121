/*
 * Holds one alarm's settings as a mutable bean: the on/off flag, seven weekday flags, the matching
 * list of Calendar day constants, the time and the stream to play. Getters hand out the held
 * objects themselves, so callers such as AlarmDialog change the Calendar and list in place.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmState {

    private boolean enabled = false;
    /**
     * One flag per weekday; AlarmDialog reads index 0 as Monday through index 6 as Sunday.
     */
    private boolean[] repeatDays = new boolean[]{false, false, false, false, false, false, false};
    private List<Integer> repeatCalendarDays = new ArrayList<>();
    private Calendar alarmDate = Calendar.getInstance();

    private Stream streamToPlay;

    public boolean[] getRepeatDays() {
        return repeatDays;
    }

    public void setRepeatDays(boolean[] repeatDays) {
        this.repeatDays = repeatDays;
    }

    public Calendar getAlarmDate() {
        return alarmDate;
    }

    public void setAlarmDate(Calendar alarmDate) {
        this.alarmDate = alarmDate;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Replaces every field with new default objects, so a caller still holding the old Calendar,
     * array or list keeps the old values.
     */
    public void disable(){
        this.enabled = false;
        this.repeatDays = new boolean[]{false, false, false, false, false, false, false};
        this.alarmDate = Calendar.getInstance();
        this.repeatCalendarDays = new ArrayList<>();
        this.streamToPlay = null;
    }

    /**
     * Decided by the day list alone, so whoever sets repeatDays must keep this list in step.
     */
    public boolean isRepeat() {
        return repeatCalendarDays.size()>0;
    }

    public void setStreamToPlay(Stream streamToPlay) {
        this.streamToPlay = streamToPlay;
    }

    /**
     * Returns an empty string rather than null when no stream is set.
     */
    public String getStreamToPlayUrl() {
        if(streamToPlay != null) {
            return streamToPlay.getUrl();
        }else {
            return "";
        }
    }

    public Stream getStreamToPlay(){
        return this.streamToPlay;
    }

    public List<Integer> getRepeatCalendarDays() {
        return repeatCalendarDays;
    }

    public void setRepeatCalendarDays(List<Integer> repeatCalendarDays) {
        this.repeatCalendarDays = repeatCalendarDays;
    }
}
