/*
 * Drives the restriction countdown on a virtual clock. A TestScheduler replaces the computation
 * scheduler, and the test advances it one minute at a time, then checks the restriction dialog
 * fragment and which stream plays. `startPlaying` opens the city-fm screen, installs the scheduler
 * hook, starts the stream and waits until it plays. `listen` feeds the minutes, and `release`
 * undoes the hook and stops playback after each test. Any timer created on the computation
 * scheduler after the hook is set advances only when `listen` moves the virtual time.
 */
package com.fenvitor.player.library.restrict;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.widget.ListView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestApp;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.media.ClockedAudioTrack;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.playerlibrary.model.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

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
public class RestrictionsTest extends TestApp.WithServer {

    /** The minute timer of the countdown runs on the computation scheduler. */
    private final TestScheduler minutes = new TestScheduler();
    /**
     * Set by `startPlaying`; `restrictionDialog` reads this activity's fragment manager, so it can
     * only be called after `startPlaying`.
     */
    private SingleScreenActivity activity;

    @After
    public void release() throws Exception {
        // Restores the default computation scheduler, so later tests do not run their timers on
        // this test's frozen clock.
        RxJavaHooks.reset();
        PlayerManager.getInstance().stopStreamStation();
        TestApp.run(100);
    }

    @Test
    public void theCountdownOfARestrictedChannelOpensTheRestrictionDialog() throws Exception {
        Stream news = startPlaying("cf-news-today");
        // 59 minutes is one short of the 60-minute limit, so no dialog may be open yet.
        listen(59);
        assertNull(restrictionDialog());

        // The 60th minute reaches the limit: the dialog opens and playback of the channel stops.
        listen(1);

        assertNotNull(restrictionDialog());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's list starts with the subscribe entry, compared by its resolved string.
        assertEquals(text(R.string.an_subscribe_now), ((ListView) dialog.getListView()).getAdapter().getItem(0));
        assertFalse(TestApp.playing(news.getId()));
    }

    @Test
    public void usedUpTimeStopsOnlyTheRestrictedChannelUntilBonusTimeIsAdded() throws Exception {
        Stream news = startPlaying("cf-news-today");
        listen(60);
        // Dismissed so the next play can show whether the restriction reopens it.
        restrictionDialog().dismiss();
        TestApp.run(100);

        // Playing the channel again with its time used up reopens the dialog instead of playing.
        PlayerManager.getInstance().play(news);
        TestApp.run(1000);
        assertNotNull(restrictionDialog());
        assertFalse(TestApp.playing(news.getId()));
        restrictionDialog().dismiss();

        // the live WARN applies on play only, and a WARN never stops playing
        Stream live = TestApp.stream("city-fm", "cf-live-main");
        PlayerManager.getInstance().play(live);
        assertTrue(TestApp.until(() -> TestApp.playing(live.getId()), 10000));

        // 30 bonus minutes lift the used-up limit, so the same stream plays again.
        RestrictionsManager.getInstance().addBonusTime(30);
        PlayerManager.getInstance().play(news);
        assertTrue(TestApp.until(() -> TestApp.playing(news.getId()), 10000));
    }

    private Stream startPlaying(String streamId) throws Exception {
        activity = TestApp.open("city-fm", "On air");
        // The hook is set before `play`, so a countdown started when playback starts is scheduled
        // on `minutes`.
        RxJavaHooks.setOnComputationScheduler(scheduler -> minutes);
        Stream stream = TestApp.stream("city-fm", streamId);
        PlayerManager.getInstance().play(stream);
        TestApp.service();
        assertTrue(TestApp.until(() -> TestApp.playing(streamId), 10000));
        return stream;
    }

    /** Minute after minute, as the main thread takes each tick. */
    private void listen(int count) throws InterruptedException {
        // Each minute is advanced separately and the main thread is idled after it, so every tick
        // is handled in turn rather than 60 at once.
        for (int i = 0; i < count; i++) {
            minutes.advanceTimeBy(1, TimeUnit.MINUTES);
            TestApp.idle();
        }
        TestApp.run(100);
    }

    private DialogFragment restrictionDialog() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("restriction_dialog");
    }

    private static String text(int id) {
        return StringsManager.getInstance().getString(id);
    }
}
