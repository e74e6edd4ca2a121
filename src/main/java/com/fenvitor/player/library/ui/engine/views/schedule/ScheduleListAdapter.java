/*
 * Supplies the day tabs of one station's schedule pager, always MAX_TABS (15) pages. Each position
 * is turned into a day offset from ScheduleView.TODAY_TAB. The page fragment receives that day as
 * a "yyyy-MM-dd" string to filter programs by, and the tab title shows the weekday name above the
 * day and month.
 */
package com.fenvitor.player.library.ui.engine.views.schedule;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvitor.player.library.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScheduleListAdapter extends FragmentStatePagerAdapter {

    private static final int MAX_TABS = 15;
    private String stationId;
    private ScheduleCardParams scheduleCardParams;

    /**
     * Must use the same pattern as ScheduleListFragment's formatter, because that fragment
     * compares the strings for equality.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    ScheduleListAdapter(FragmentManager fragmentManager, String stationId, ScheduleCardParams scheduleCardParams) {
        super(fragmentManager);
        this.stationId = stationId;
        this.scheduleCardParams = scheduleCardParams;
    }

    @Override
    public Fragment getItem(int position) {
        return ScheduleListFragment.newInstance(stationId, scheduleCardParams, computeTabDate(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return computeTabTitle(position);
    }

    private String computeTabDate(int position) {
        // At position TODAY_TAB the offset is 0. One tab to the right gives +1 and one to the left
        // gives -1.
        Date date = DateUtil.computeDateByDay(position - ScheduleView.TODAY_TAB);
        return dateFormat.format(date);
    }

    private String computeTabTitle(int position) {
        Date date = DateUtil.computeDateByDay(position - ScheduleView.TODAY_TAB);
        // In the device's default locale, this gives the full weekday name, then a two-digit day
        // and the full month name on a second line.
        SimpleDateFormat dayName = new SimpleDateFormat("EEEE");
        SimpleDateFormat dayOfMonth = new SimpleDateFormat("dd MMMM");

        return dayName.format(date) +"\n" + dayOfMonth.format(date);
    }

    @Override
    public int getCount() {
        return MAX_TABS;
    }
}
