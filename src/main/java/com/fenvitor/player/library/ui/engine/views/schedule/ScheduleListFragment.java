/*
 * Shows one page of the schedule pager: the programs of one station whose start time falls on one
 * day. newInstance stores the station id, the day string and six colors in the fragment arguments.
 * onViewCreated reads them back and then calls loadContent, which subscribes to the station's
 * schedule table. Each non-null emission rebuilds the day's item list, hides the spinner and
 * passes the list to an adapter that is created on first use. onDestroyView ends the subscription
 * and detaches the adapter, so a recreated view starts over.
 */
package com.fenvitor.player.library.ui.engine.views.schedule;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.github.ybq.android.spinkit.SpinKitView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class ScheduleListFragment extends Fragment {
    private static final String TAG = ScheduleListFragment.class.getSimpleName();
    private static final String KEY_STATION_ID = "key_station_id";
    private static final String KEY_CARD_BACKGROUND_COLOR = "key_card_background_color";
    private static final String KEY_TITLE_TEXT_COLOR = "key_title_text_color";
    private static final String KEY_BACKGROUND_COLOR = "key_background_color";
    private static final String KEY_SCHEDULE_DAY = "key_schedule_day";
    private static final String KEY_HEADER_BACKGROUND_COLOR = "key_header_background_color";
    private static final String KEY_HEADER_TEXT_COLOR = "key_header_text_color";
    private static final String KEY_DESCRIPTION_TEXT_COLOR = "key_description_text_color";

    /**
     * Must match the pattern ScheduleListAdapter uses for day strings, or no program would ever
     * equal scheduleDay.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Subscription scheduleSubscription;

    private List<ScheduleItem> scheduleItemList = new ArrayList<>();
    private RecyclerView scheduleItems;
    private String stationId;
    private ScheduleItemAdapter scheduleItemAdapter;
    private int cardBackgroundColor;
    private int textTitleColor;
    private int descriptionTextColor;
    private int headerBackgroundColor;
    private int headerTextColor;
    private String scheduleDay;
    private SpinKitView spinKit;

    /**
     * The card params are broken into plain ints in the arguments Bundle. Fragment arguments are
     * kept when the fragment manager recreates the fragment, so the colors survive.
     */
    public static ScheduleListFragment newInstance(String stationId, ScheduleCardParams scheduleCardParams, String scheduleDay) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_STATION_ID, stationId);
        bundle.putString(KEY_SCHEDULE_DAY, scheduleDay);
        bundle.putInt(KEY_CARD_BACKGROUND_COLOR, scheduleCardParams.getCardBackgroundColor());
        bundle.putInt(KEY_TITLE_TEXT_COLOR, scheduleCardParams.getTitleTextColor());
        bundle.putInt(KEY_DESCRIPTION_TEXT_COLOR, scheduleCardParams.getDescriptionTextColor());
        bundle.putInt(KEY_HEADER_BACKGROUND_COLOR, scheduleCardParams.getHeaderBackgroundColor());
        bundle.putInt(KEY_HEADER_TEXT_COLOR, scheduleCardParams.getHeaderTextColor());
        // The page background color is used only for this fragment's root view and is never copied
        // onto the items.
        bundle.putInt(KEY_BACKGROUND_COLOR, scheduleCardParams.getBackgroundColor());

        ScheduleListFragment scheduleListFragment = new ScheduleListFragment();
        scheduleListFragment.setArguments(bundle);
        return scheduleListFragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.an_schedule_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        spinKit = view.findViewById(R.id.spin_kit);
        scheduleItems = view.findViewById(R.id.list);
        // Assumes the arguments exist, which holds only for instances made through newInstance.
        view.setBackgroundColor(getArguments().getInt(KEY_BACKGROUND_COLOR));
        stationId = getArguments().getString(KEY_STATION_ID);
        scheduleDay = getArguments().getString(KEY_SCHEDULE_DAY);
        scheduleItems.setLayoutManager(new LinearLayoutManager(getContext()));
        textTitleColor = getArguments().getInt(KEY_TITLE_TEXT_COLOR);
        descriptionTextColor = getArguments().getInt(KEY_DESCRIPTION_TEXT_COLOR);
        cardBackgroundColor = getArguments().getInt(KEY_CARD_BACKGROUND_COLOR);
        headerBackgroundColor = getArguments().getInt(KEY_HEADER_BACKGROUND_COLOR);
        headerTextColor = getArguments().getInt(KEY_HEADER_TEXT_COLOR);

        // Runs last because its callback reads the station, day and color fields set above.
        loadContent();
    }

    /**
     * Unsubscribing here stops callbacks touching views that no longer exist; removing the adapter
     * recycles the rows, which ends their player subscriptions. The next view gets a new adapter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if ( scheduleSubscription != null ) {
            scheduleSubscription.unsubscribe();
            scheduleSubscription = null;
        }
        scheduleItems.setAdapter(null);
        scheduleItemAdapter = null;
    }

    private void loadContent() {
        Log.d(TAG,"loadContent scheduleDay:"+scheduleDay);
        // A null emission changes nothing, so the spinner stays visible until a list arrives.
        scheduleSubscription = StationManager.getInstance().subscribeToScheduleTable(stationId, listAllSchedules -> {
            if (listAllSchedules != null) {
                Log.d(TAG,"got schedule: "+ listAllSchedules.size());

                // The list is cleared first so that each new emission of the schedule table
                // replaces the rows instead of appending to them.
                scheduleItemList.clear();
                spinKit.setVisibility(View.GONE);

                for (ProgramSchedule schedule : listAllSchedules) {
                    // Matching uses only the start date. A program that starts late in the evening
                    // and runs past midnight is listed only on the day it starts.
                    if (dateFormat.format(schedule.getStartTime()).equals(scheduleDay)) {
                        ScheduleItem scheduleItem = new ScheduleItem(schedule, false);
                        scheduleItem.setCardBackgroundColor(cardBackgroundColor);
                        scheduleItem.setDescriptionTextColor(descriptionTextColor);
                        scheduleItem.setTitleTextColor(textTitleColor);
                        scheduleItem.setStationId(stationId);
                        scheduleItem.setHeaderTextColor(headerTextColor);
                        scheduleItem.setHeaderBackgroundColor(headerBackgroundColor);
                        scheduleItemList.add(scheduleItem);
                    }
                }
                setupAdapter();
            }

        });
    }

    private void setupAdapter() {
        Log.d(TAG,"setupAdapter");
        // The adapter is built once per view. onDestroyView sets it to null, so the next view
        // attaches a fresh adapter to its new RecyclerView.
        if (scheduleItemAdapter == null) {
            scheduleItemAdapter = new ScheduleItemAdapter();
            scheduleItems.setAdapter(scheduleItemAdapter);
        }
        // The adapter copies the items into its own list, so clearing scheduleItemList on the next
        // emission leaves the shown rows unchanged until this call runs again.
        scheduleItemAdapter.addAll(scheduleItemList);
    }
}
