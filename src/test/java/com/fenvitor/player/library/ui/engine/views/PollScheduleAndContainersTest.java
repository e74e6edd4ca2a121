/*
 * Opens the city-fm station screen through TestApp's statically imported helpers. It checks the
 * poll, schedule, list, linear, action and pager components against the served layout data and
 * against layouts built in the test. The qualifiers give a 400dp-wide, 6000dp-tall screen, so long
 * layouts are laid out without scrolling. Timed behaviour is driven by advancing the main looper
 * with `idleFor`: the tab switch and the pager's automatic paging. Schedule pages are found
 * through their fragments' day argument.
 */
package com.fenvitor.player.library.ui.engine.views;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestApp;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.JSONParser;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.ui.engine.views.schedule.ScheduleItem;
import com.fenvitor.player.library.ui.engine.views.schedule.ScheduleItemAdapter;
import com.fenvitor.player.library.ui.engine.views.schedule.ScheduleListFragment;
import com.fenvitor.player.library.ui.engine.views.utils.CircleIndicator;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

import static com.fenvitor.player.library.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Poll vote and results, schedule day tabs and replay, and the pager, list, linear and action containers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h6000dp")
public class PollScheduleAndContainersTest extends TestApp.WithServer {
    @Test
    public void pollVoteShowsTheResults() throws Exception {
        SingleScreenActivity a = open("city-fm", "When should the Morning Show start?");
        // Voting on the 6:00 answer replaces the answers with their results.
        click(waitForText(a, "6:00"));
        // 30 votes in the data + this one, of 51
        waitForText(a, "61 %  6:00");
        waitForText(a, "24 %  5:30");
    }

    /** The view of the schedule page for the day ("yyyy-MM-dd"). */
    private static View dayPage(SingleScreenActivity a, String day) {
        // Pages are ScheduleListFragments keyed by their `key_schedule_day` argument; the method
        // returns null until the page for that day has been created.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof ScheduleListFragment && day.equals(f.getArguments().getString("key_schedule_day"))) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void scheduleDayTabsReplayAFinishedShow() throws Exception {
        SingleScreenActivity a = open("city-fm", "Midday Mix");
        TabLayout tabs = (TabLayout) waitFor(a, v -> v instanceof TabLayout && v.isShown());
        ViewPager pager = (ViewPager) near(tabs, ViewPager.class);
        // There are 15 day tabs and tab 7 is selected on opening; tab 6 holds yesterday's page.
        assertEquals(15, tabs.getTabCount());
        assertEquals(7, pager.getCurrentItem());
        tabs.getTabAt(6).select();
        // One second of main-looper time lets the pager follow the selected tab.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(6, pager.getCurrentItem());
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(DateUtil.computeDateByDay(-1));
        waitUntil("yesterday's page", () -> dayPage(a, yesterday) != null
                && find(dayPage(a, yesterday), v -> hasText(v, "Evening News")) != null);
        View card = find(dayPage(a, yesterday), v -> hasText(v, "Evening News"));
        // Climbs from the title to the card that holds the whole schedule row.
        while (!(card instanceof CardView)) {
            card = (View) card.getParent();
        }
        // collapsed, the card still shows the episode details
        TextView details = card.findViewById(R.id.item_details);
        assertTrue(details.isShown());
        assertEquals("The day in one hour,\nWith the City FM newsroom", details.getText().toString());
        // Clicking the image of a finished show replays it, so the player's last event names that
        // show's stream.
        click(card.findViewById(R.id.image_container));
        TestApp.service();
        TestApp.until(() -> PlayerManager.getInstance().getLastEvent().getEntry() != null, 10000);
        assertEquals("cf-news-today", PlayerManager.getInstance().getLastEvent().getEntry().getId());
    }

    @Test
    public void listShowsTheGroupsStreamsInItsOrder() throws Exception {
        SingleScreenActivity a = open("city-fm", "Latest episodes");
        RecyclerView list = (RecyclerView) near(waitForText(a, "Latest episodes"), RecyclerView.class);
        waitUntil("episodes listed", () -> find(list, v -> hasText(v, "Morning Show: Monday")) != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first shown TextView of each row is its name; rows without one are skipped.
            TextView name = (TextView) find(list.getChildAt(i), v -> v instanceof TextView && v.isShown());
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        // on demand only (no live stream), newest first, the low-priority stream last
        assertEquals("[Morning Show: Tuesday, Morning Show: Monday, Evening News]", names.toString());
    }

    @Test
    public void linearSharesItsWidthBetweenWeightedChildren() throws Exception {
        SingleScreenActivity a = open("city-fm", "The Morning Show");
        View shows = waitForText(a, "Shows");
        // The target is a horizontal LinearLayout with exactly three children, searched from the
        // parent of "Shows".
        ViewGroup linear = (ViewGroup) find((View) shows.getParent(), v -> v instanceof android.widget.LinearLayout
                && ((android.widget.LinearLayout) v).getOrientation() == android.widget.LinearLayout.HORIZONTAL
                && ((ViewGroup) v).getChildCount() == 3);
        int width = linear.getChildAt(0).getWidth();
        assertTrue(width > 0);
        // A 2 px tolerance allows for rounding when the width is split between the weighted
        // children.
        assertEquals(width, linear.getChildAt(1).getWidth(), 2);
        assertEquals(width, linear.getChildAt(2).getWidth(), 2);
        assertTrue(find(linear.getChildAt(1), v -> hasText(v, "The Morning Show")) != null);
    }

    @Test
    public void actionPostsItsActionsOnceWhenShown() throws Exception {
        List<String> posted = new ArrayList<>();
        Subscription s = GeneralActionBus.getInstance().observe().subscribe(posted::add);
        try {
            open("city-fm", "Go Premium");
            // About 400 ms of idling and sleeping gives a repeated post time to arrive, so a count
            // of 1 shows the actions are posted once.
            for (int i = 0; i < 20; i++) {
                idle();
                Thread.sleep(20);
            }
        } finally {
            s.unsubscribe();
        }
        // the layout's action node: {"actions": [{"name": "close_left_menu"}]}
        assertEquals(posted.toString(), 1, posted.stream().filter("close_left_menu"::equals).count());
    }

    @Test
    public void pagerShowsItsPagesAndAdvancesByItself() throws Exception {
        SingleScreenActivity a = open("city-fm", "On air");
        // The pager has two article previews and an `interval` of 3 seconds, inside a program
        // articles group of on-demand streams.
        show(a, JSONParser.parseJSON(new JSONObject("{\"typename\": \"program_articles_group\", \"title\": \"Episodes\","
                + " \"type\": \"ondemand\", \"layout\": {\"typename\": \"pager\", \"height\": 200, \"interval\": 3,"
                + " \"content\": [{\"typename\": \"article_preview\"}, {\"typename\": \"article_preview\"}]}}")));
        ViewPager pager = (ViewPager) near(waitForText(a, "Morning Show: Tuesday"), ViewPager.class);
        // two streams, one per preview: two pages, both built
        assertEquals(2, pager.getAdapter().getCount());
        // Both pages exist as children, not only the visible one.
        assertEquals(2, pager.getChildCount());
        assertTrue(find((View) pager.getParent(), v -> v instanceof CircleIndicator && v.isShown()) != null);
        assertEquals(0, pager.getCurrentItem());
        // every "interval" seconds the next page, after the last the first again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three more seconds past the last page wrap the pager back to the first.
        assertEquals(0, pager.getCurrentItem());
    }

    /** Once voted, the answer rows show the results and take no more clicks. */
    @Test
    public void votedPollRowsTakeNoMoreClicks() throws Exception {
        SingleScreenActivity a = open("city-fm", "When should the Morning Show start?");
        TextView six = (TextView) waitFor(a, v -> v.getId() == R.id.poll_answer && hasText(v, "6:00"));
        // The poll may already show results from a vote cast earlier, so the test clicks only when
        // the row has no percentage.
        if (!six.getText().toString().contains("%")) {
            click(six);
        }
        TextView voted = (TextView) waitFor(a, v -> v.getId() == R.id.poll_answer && hasText(v, "%  6:00"));
        View row = (View) voted.getParent();
        // The row holding the voted answer no longer takes clicks.
        assertFalse(row.isClickable());
    }

    /**
     * A schedule row that showed the live show, bound again to a finished show: its details take
     * the colour the finished show's row has, and the live stream's playing no longer reaches it.
     */
    @Test
    public void aScheduleRowReboundFromTheLiveShowLeavesItsLiveLook() throws Exception {
        SingleScreenActivity a = open("city-fm", "On air");
        // The first show runs from an hour ago to an hour from now, so it is live; the second
        // ended an hour ago.
        long now = System.currentTimeMillis();
        ObjectMapper json = new ObjectMapper();
        List<ScheduleItem> items = new ArrayList<>();
        for (String show : new String[]{
                "{\"showTitle\": \"Now\", \"episodeTitle\": \"On now\", \"imageURL\": \"images/e53935.png\", \"startTime\": "
                        + (now - 3600000) + ", \"endTime\": " + (now + 3600000) + "}",
                "{\"showTitle\": \"Before\", \"episodeTitle\": \"Done\", \"imageURL\": \"images/546e7a.png\", \"startTime\": "
                        + (now - 7200000) + ", \"endTime\": " + (now - 3600000) + "}"}) {
            ScheduleItem item = new ScheduleItem(json.readValue(show, ProgramSchedule.class), false);
            item.setStationId("city-fm");
            item.setCardBackgroundColor(Color.WHITE);
            item.setTitleTextColor(Color.BLACK);
            item.setHeaderBackgroundColor(Color.BLUE);
            item.setHeaderTextColor(Color.YELLOW);
            items.add(item);
        }
        ScheduleItemAdapter adapter = new ScheduleItemAdapter();
        adapter.addAll(items);
        FrameLayout parent = new FrameLayout(a);
        // A holder bound only to the finished show gives the reference colour for its details.
        RecyclerView.ViewHolder finished = adapter.createViewHolder(parent, adapter.getItemViewType(1));
        adapter.bindViewHolder(finished, 1);
        // Created with the live show's view type, this holder is bound to the live show and then
        // to the finished show, as a recycled row would be.
        RecyclerView.ViewHolder reused = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(reused, 0);
        adapter.bindViewHolder(reused, 1);
        assertEquals(((TextView) finished.itemView.findViewById(R.id.item_details)).getCurrentTextColor(),
                ((TextView) reused.itemView.findViewById(R.id.item_details)).getCurrentTextColor());

        // the player reports the live stream playing
        EntryEvent before = PlayerManager.getInstance().getLastEvent();
        // The player reports the city-fm live stream as STARTED; the rebound row must keep its
        // plain play icon.
        PlayerManager.getInstance().updateEntry(new EntryEvent(
                ChannelsManager.getInstance().getLiveStream("city-fm"),
                EntryEvent.State.STARTED, 0));
        idle();
        ImageView play = reused.itemView.findViewById(R.id.mini_button_play);
        assertEquals(R.drawable.p_u_play_stream_simple_alternate, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Restores the earlier event, so later tests do not see the live stream as playing.
        PlayerManager.getInstance().updateEntry(before);
        idle();
    }

    @Test
    public void listScrolledDownIsNotAtItsTop() throws Exception {
        SingleScreenActivity a = open("city-fm", "On air");
        StringBuilder rows = new StringBuilder();
        // Forty rows of 300 each total 12000, more than the list shows at once, so it can scroll
        // by 1000.
        for (int i = 0; i < 40; i++) {
            rows.append(i == 0 ? "" : ", ").append("{\"typename\": \"linear\", \"height\": \"300\", \"content\": [{\"typename\": \"article_preview\"}]}");
        }
        UIComponent list = show(a, JSONParser.parseJSON(new JSONObject("{\"typename\": \"list\", \"content\": [" + rows + "]}")));
        RecyclerView recyclerView = (RecyclerView) list.getView();
        // Freshly shown, the list is at its top.
        assertTrue(list.isTopScrollable());
        recyclerView.scrollBy(0, 1000);
        idle();
        assertTrue(recyclerView.canScrollVertically(-1));
        // Once scrolled down, the list can scroll back up and no longer reports itself as at its
        // top.
        assertFalse(list.isTopScrollable());
    }
}
