package com.fenvitor.player.library.restrict;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.widget.ListView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.media.ClockedAudioTrack;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.media.Playing;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.ui.engine.views.StationScreen;
import com.fenvitor.playerlibrary.model.Stream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import playerapi.PlayerApiServer;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The stand-in's restrictions: the channel cf-news is RESTRICTed after 60 min a week (only a
 * subscription lifts it); live streams get a WARN after 120 min a day, applied only on play.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClockedAudioTrack.class, instrumentedPackages = "com.google.android.exoplayer2")
public class RestrictionsTest {

    /** The minute timer of the countdown runs on the computation scheduler. */
    private final TestScheduler minutes = new TestScheduler();
    private SingleScreenActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        StationScreen.startServer();
    }

    @AfterClass
    public static void stopServer() {
        PlayerApiServer.stop();
    }

    @After
    public void release() throws Exception {
        RxJavaHooks.reset();
        PlayerManager.getInstance().stopStreamStation();
        Playing.run(100);
    }

    @Test
    public void theCountdownOfARestrictedChannelOpensTheRestrictionDialog() throws Exception {
        Stream news = startPlaying("cf-news-today");
        listen(59);
        assertNull(restrictionDialog());

        listen(1);

        assertNotNull(restrictionDialog());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(text(R.string.an_subscribe_now), ((ListView) dialog.getListView()).getAdapter().getItem(0));
        assertFalse(Playing.playing(news.getId()));
    }

    @Test
    public void usedUpTimeStopsOnlyTheRestrictedChannelUntilBonusTimeIsAdded() throws Exception {
        Stream news = startPlaying("cf-news-today");
        listen(60);
        restrictionDialog().dismiss();
        Playing.run(100);

        PlayerManager.getInstance().play(news);
        Playing.run(1000);
        assertNotNull(restrictionDialog());
        assertFalse(Playing.playing(news.getId()));
        restrictionDialog().dismiss();

        // the live WARN applies on play only, and a WARN never stops playing
        Stream live = Playing.stream("city-fm", "cf-live-main");
        PlayerManager.getInstance().play(live);
        assertTrue(Playing.until(() -> Playing.playing(live.getId()), 10000));

        RestrictionsManager.getInstance().addBonusTime(30);
        PlayerManager.getInstance().play(news);
        assertTrue(Playing.until(() -> Playing.playing(news.getId()), 10000));
    }

    private Stream startPlaying(String streamId) throws Exception {
        activity = StationScreen.open("city-fm", "On air");
        RxJavaHooks.setOnComputationScheduler(scheduler -> minutes);
        Stream stream = Playing.stream("city-fm", streamId);
        PlayerManager.getInstance().play(stream);
        Playing.service();
        assertTrue(Playing.until(() -> Playing.playing(streamId), 10000));
        return stream;
    }

    /** Minute after minute, as the main thread takes each tick. */
    private void listen(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            minutes.advanceTimeBy(1, TimeUnit.MINUTES);
            StationScreen.idle();
        }
        Playing.run(100);
    }

    private DialogFragment restrictionDialog() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("restriction_dialog");
    }

    private static String text(int id) {
        return StringsManager.getInstance().getString(id);
    }
}
