/*
 * Robolectric tests of SingleScreenActivity against TestApp's API server. They cover switching to
 * the second station from the drawer's station list and from search. They cover the error view
 * shown when the layout cannot load, with its live-stream player and its retry, and a downward
 * fling on SingleScreenContentView opening the top menu. `open` builds the activity with a station
 * id extra and keeps its controller, which `clickRow` later uses to deliver the next intent. Tests
 * that stop the server restart it in `finally`, so later tests find it running.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestApp;
import com.fenvitor.player.library.managers.RetrofitUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import playerapi.PlayerApiServer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SingleScreenActivityTest extends TestApp.WithServer {

    /**
     * Set by `open` and used by `clickRow`, so `clickRow` needs an earlier `open` in the same
     * test.
     */
    private ActivityController<SingleScreenActivity> controller;

    @Before
    public void startLibrary() throws Exception {
        assertTrue(TestApp.library());
    }

    @Test
    public void theDrawersStationListSwitchesToTheSecondStation() throws Exception {
        SingleScreenActivity activity = open("city-fm", "On air");
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The station list fills in later, so the test waits until a row with "Jazz Lounge"
        // exists.
        TestApp.waitUntil("the station list", () -> TestApp.find(activity.findViewById(R.id.station_list), v -> TestApp.hasText(v, "Jazz Lounge")) != null);

        clickRow(TestApp.find(activity.findViewById(R.id.station_list), v -> TestApp.hasText(v, "Jazz Lounge")));
        assertShowsJazzLounge(activity);
    }

    @Test
    public void theSearchSwitchesToTheSecondStation() throws Exception {
        SingleScreenActivity activity = open("city-fm", "On air");
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ((EditText) activity.findViewById(R.id.search_text)).setText("jazz");
        ListView results = activity.findViewById(R.id.search_results);
        // It waits for both the adapter count and the laid-out child count, so a row view exists
        // to be clicked.
        TestApp.waitUntil("one search result", () -> results.getAdapter().getCount() == 1 && results.getChildCount() == 1);

        clickRow(TestApp.find(results, v -> TestApp.hasText(v, "Jazz Lounge")));
        assertShowsJazzLounge(activity);
    }

    @Test
    public void aFailedLoadShowsTheErrorViewItsLiveStreamPlaysAndItsRetryShowsTheStation() throws Exception {
        PlayerApiServer.stop();
        try {
            // Cached responses from earlier tests are cleared, so the station has to be fetched
            // and the load fails.
            RetrofitUtils.getInstance().getRetrofitCache().evictAll();
            SingleScreenActivity activity = open("city-fm", "City FM");
            View error = activity.findViewById(R.id.refresh_btn);
            assertNotNull("no error view", error);
            assertTrue(error.isShown());
            // The station's layout, with its "On air" text, must not be shown behind the error
            // view.
            assertFalse(TestApp.texts(activity.getWindow().getDecorView()).contains("On air"));
            // The play button is looked up next to the "Listen to the live stream" text, through
            // the text's parent.
            ImageView play = ((View) TestApp.find(activity.getWindow().getDecorView(), v -> TestApp.hasText(v, "Listen to the live stream"))
                    .getParent()).findViewById(R.id.play_button);
            // the host's part: its media player knows the stream
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.getString(R.string.cfg_default_live_url)),
                    new ShadowMediaPlayer.MediaInfo(3600000, 0));
            // The media info registered above describes a one-hour stream with no preparation
            // delay, so the player can start at once.
            play.performClick();
            // The button's drawable changes to the pause icon once the live stream plays.
            TestApp.waitUntil("the live stream playing", () -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.p_u_pause);

            TestApp.startServer();
            error.performClick();
            TestApp.waitUntil("the layout after the retry", () -> shows(activity, "On air"));
            // After a successful retry the error view is gone from the screen.
            assertEquals(null, activity.findViewById(R.id.refresh_btn));
        } finally {
            // Runs even when an assertion fails, so later tests find the server running.
            TestApp.startServer();
        }
    }

    private SingleScreenActivity open(String stationId, String text) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleScreenActivity.class)
                .putExtra(SingleScreenActivity.KEY_STATION_ID, stationId);
        controller = Robolectric.buildActivity(SingleScreenActivity.class, intent).setup();
        SingleScreenActivity activity = controller.get();
        TestApp.waitUntil("the station screen showing " + text, () -> shows(activity, text));
        return activity;
    }

    /** A selector row's click starts the station screen; it is single-top, so the intent comes back to it. */
    private void clickRow(View text) {
        View row = text;
        // Walks up from the text to the first ancestor with a click listener, which is the row
        // itself.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The click only records the started activity; handing its intent to
        // `controller.newIntent` delivers it to the same activity, as single-top would.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("jazz-lounge", next.getStringExtra(SingleScreenActivity.KEY_STATION_ID));
        controller.newIntent(next);
    }

    private static void assertShowsJazzLounge(SingleScreenActivity activity) throws InterruptedException {
        TestApp.waitUntil("the second station's layout", () -> shows(activity, "Programs"));
        assertEquals("jazz-lounge", activity.getStationId());
        // The player panel now names the second station.
        assertTrue(TestApp.texts(activity.findViewById(R.id.player_panel)).contains("Jazz Lounge"));
        assertFalse(shows(activity, "On air"));
    }

    private static boolean shows(SingleScreenActivity activity, String text) {
        return TestApp.texts(activity.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void theErrorViewsPlayerIsReleasedWhenTheRetryShowsTheStation() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of every MediaPlayer created, so the live player can be picked out by
        // its data source.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        PlayerApiServer.stop();
        try {
            RetrofitUtils.getInstance().getRetrofitCache().evictAll();
            SingleScreenActivity activity = open("city-fm", "City FM");
            TestApp.waitUntil("the error view", () -> activity.findViewById(R.id.refresh_btn) != null);
            View error = activity.findViewById(R.id.refresh_btn);
            ImageView play = ((View) TestApp.find(activity.getWindow().getDecorView(), v -> TestApp.hasText(v, "Listen to the live stream"))
                    .getParent()).findViewById(R.id.play_button);
            String url = activity.getString(R.string.cfg_default_live_url);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3600000, 0));
            play.performClick();
            TestApp.waitUntil("the live stream playing", () -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.p_u_pause);
            // Takes the first created player whose data source is the live URL; `get()` throws if
            // none was created.
            ShadowMediaPlayer live = players.stream().filter(p -> DataSource.toDataSource(url).equals(p.getDataSource())).findFirst().get();

            TestApp.startServer();
            error.performClick();
            TestApp.waitUntil("the layout after the retry", () -> shows(activity, "On air"));
            // END is the state a released MediaPlayer reaches, so the retry released the error
            // view's player.
            assertEquals(ShadowMediaPlayer.State.END, live.getState());
        } finally {
            TestApp.startServer();
        }
    }

    @Test
    public void aDownwardFlingOnTheContentOpensTheTopMenu() {
        List<String> calls = new ArrayList<>();
        SingleScreenContentView content = new SingleScreenContentView(new Holder(calls));
        // Gives the detached view a 1000 x 2000 size, so touch events have bounds to land in.
        content.layout(0, 0, 1000, 2000);
        long t = SystemClock.uptimeMillis();
        // The gesture goes straight down from y 100 to y 700 at x 500, 600 px in 60 ms, fast
        // enough to count as a fling.
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 100, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, 300, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 500, 500, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 500, 700, 0));
        // Exactly one call, `openTopMenu`, and no `closeTopMenu`.
        assertEquals("[openTopMenu]", calls.toString());
    }

    /** A host at its top whose top menu is closed. */
    private static class Holder extends ContextWrapper implements TopMenuHolder {
        /**
         * Records each menu call in order for the test to compare.
         */
        private final List<String> calls;

        Holder(List<String> calls) {
            super(RuntimeEnvironment.getApplication());
            this.calls = calls;
        }

        @Override
        public boolean isTopScrollable() {
            return true;
        }

        @Override
        public void openTopMenu() {
            calls.add("openTopMenu");
        }

        @Override
        public void closeTopMenu() {
            calls.add("closeTopMenu");
        }
    }
}
