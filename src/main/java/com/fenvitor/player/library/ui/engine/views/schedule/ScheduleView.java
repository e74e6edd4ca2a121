/*
 * Reads colour attributes, each with a built-in default, into card parameters. It builds a
 * scrollable tab strip above a view pager whose adapter gets the fragment manager, the station id
 * and those parameters. The pager is put on the today page before the tabs are linked to it, and
 * clean detaches the adapter and drops the pager.
 */
package com.fenvitor.player.library.ui.engine.views.schedule;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.google.android.material.tabs.TabLayout;

/**
 * The station schedule: day tabs from seven days ago to seven days ahead, opened on today, each
 * page listing that day's shows.
 */
public class ScheduleView extends UIComponent {

    public static final String TYPENAME = "schedule";
    /**
     * Page index of today, counted from zero, so seven earlier pages come before it.
     */
    static final int TODAY_TAB = 7;

    private ViewPager viewPager;

    public ScheduleView(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
        super(context, parent, fm, params, privateParams);
    }

    @Override
    protected View generateView() {
        int accent = getColor(R.color.an_accent_background);
        // The header colour falls back to the accent colour and also tints the selected-tab
        // indicator, so tabs and headers match.
        int headerBackground = getColorUIAttribute("header_background_color", accent);
        ScheduleCardParams cardParams = new ScheduleCardParams.Builder()
                .withBackgroundColor(getColorUIAttribute("background_color", Color.WHITE))
                .withCardBackgroundColor(getColorUIAttribute("card_background_color", Color.WHITE))
                .withTitleTextColor(getColorUIAttribute("title_text_color", Color.BLACK))
                .withDescriptionTextColor(getColorUIAttribute("description_text_color", Color.DKGRAY))
                .withHeaderBackgroundColor(headerBackground)
                .withHeaderTextColor(getColorUIAttribute("header_text_color", Color.WHITE))
                .build();

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = new TabLayout(getContext());
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabs.setSelectedTabIndicatorColor(headerBackground);
        layout.addView(tabs);

        viewPager = new ViewPager(getContext());
        // the fragment pages are found by this id in the activity
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(new ScheduleListAdapter(getFragmentManager(), getStationId(), cardParams));
        // Set before setupWithViewPager, so the tab strip starts with the pager's current page,
        // today, selected rather than the first page.
        viewPager.setCurrentItem(TODAY_TAB);
        layout.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        tabs.setupWithViewPager(viewPager);
        return layout;
    }

    @Override
    public void clean() {
        super.clean();
        // The pager is null if the view was never generated or clean already ran.
        if (viewPager != null) {
            // removes the day fragments
            viewPager.setAdapter(null);
            viewPager = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
