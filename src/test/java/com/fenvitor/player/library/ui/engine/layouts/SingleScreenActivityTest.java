package com.fenvitor.player.library.ui.engine.layouts;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.player.library.managers.Started;
import com.fenvitor.player.library.ui.Screens;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import playerapi.PlayerApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SingleScreenActivityTest {

    private ActivityController<SingleScreenActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        PlayerApiServer.start(PlayerApiServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        PlayerApiServer.stop();
    }

    @Before
    public void startLibrary() throws Exception {
        assertTrue(Started.library());
    }

    @Test
    public void theDrawersStationListSwitchesToTheSecondStation() throws Exception {
        SingleScreenActivity activity = open("city-fm", "On air");
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        Screens.idleUntil("the station list", () -> Screens.find(activity.findViewById(R.id.station_list), "Jazz Lounge") != null);

        clickRow(Screens.find(activity.findViewById(R.id.station_list), "Jazz Lounge"));
        assertShowsJazzLounge(activity);
    }

    @Test
    public void theSearchSwitchesToTheSecondStation() throws Exception {
        SingleScreenActivity activity = open("city-fm", "On air");
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ((EditText) activity.findViewById(R.id.search_text)).setText("jazz");
        ListView results = activity.findViewById(R.id.search_results);
        Screens.idleUntil("one search result", () -> results.getAdapter().getCount() == 1 && results.getChildCount() == 1);

        clickRow(Screens.find(results, "Jazz Lounge"));
        assertShowsJazzLounge(activity);
    }

    @Test
    public void aFailedLoadShowsTheErrorViewItsLiveStreamPlaysAndItsRetryShowsTheStation() throws Exception {
        PlayerApiServer.stop();
        try {
            RetrofitUtils.getInstance().getRetrofitCache().evictAll();
            SingleScreenActivity activity = open("city-fm", "City FM");
            View error = activity.findViewById(R.id.refresh_btn);
            assertNotNull("no error view", error);
            assertTrue(error.isShown());
            assertFalse(Screens.texts(activity.getWindow().getDecorView()).contains("On air"));
            ImageView play = ((View) Screens.find(activity.getWindow().getDecorView(), "Listen to the live stream")
                    .getParent()).findViewById(R.id.play_button);
            // the host's part: its media player knows the stream
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.getString(R.string.cfg_default_live_url)),
                    new ShadowMediaPlayer.MediaInfo(3600000, 0));
            play.performClick();
            Screens.idleUntil("the live stream playing", () -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.p_u_pause);

            PlayerApiServer.start(PlayerApiServer.DEFAULT_PORT);
            error.performClick();
            Screens.idleUntil("the layout after the retry", () -> shows(activity, "On air"));
            assertEquals(null, activity.findViewById(R.id.refresh_btn));
        } finally {
            PlayerApiServer.start(PlayerApiServer.DEFAULT_PORT);
        }
    }

    private SingleScreenActivity open(String stationId, String text) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleScreenActivity.class)
                .putExtra(SingleScreenActivity.KEY_STATION_ID, stationId);
        controller = Robolectric.buildActivity(SingleScreenActivity.class, intent).setup();
        SingleScreenActivity activity = controller.get();
        Screens.idleUntil("the station screen showing " + text, () -> shows(activity, text));
        return activity;
    }

    /** A selector row's click starts the station screen; it is single-top, so the intent comes back to it. */
    private void clickRow(View text) {
        View row = text;
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("jazz-lounge", next.getStringExtra(SingleScreenActivity.KEY_STATION_ID));
        controller.newIntent(next);
    }

    private static void assertShowsJazzLounge(SingleScreenActivity activity) throws InterruptedException {
        Screens.idleUntil("the second station's layout", () -> shows(activity, "Programs"));
        assertEquals("jazz-lounge", activity.getStationId());
        assertTrue(Screens.texts(activity.findViewById(R.id.player_panel)).contains("Jazz Lounge"));
        assertFalse(shows(activity, "On air"));
    }

    private static boolean shows(SingleScreenActivity activity, String text) {
        return Screens.texts(activity.getWindow().getDecorView()).contains(text);
    }
}
