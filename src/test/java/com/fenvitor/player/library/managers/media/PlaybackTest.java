/*
 * Drives PlayerManager and ExoPlayerService end to end, using real ExoPlayer code and
 * ClockedAudioTrack so that the playback position moves with Robolectric's clock. Before each test
 * the library and PlayBillingManager are started. After each test the station is stopped and the
 * clock runs briefly, since PlayerManager is a singleton that all the tests share. The tests play
 * city-fm streams or hand-built Stream objects and poll TestApp.until for player states. They
 * check events, notification and media-button pause and resume, resume positions, failure timing
 * for live and on-demand streams, and an artwork load that finishes after stop.
 */
package com.fenvitor.player.library.managers.media;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.view.KeyEvent;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestApp;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.playerlibrary.model.Stream;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClockedAudioTrack.class, instrumentedPackages = "com.google.android.exoplayer2")
public class PlaybackTest extends TestApp.WithServer {

    @Before
    public void startLibrary() throws Exception {
        assertTrue(TestApp.library());
        // as the station screen does; the ads ask it on every play and stream end
        PlayBillingManager.initialize(Robolectric.buildActivity(Activity.class).get());
    }

    @After
    public void release() throws Exception {
        // Stopping here, then running 100 ms, lets the service finish its teardown before the next
        // test reuses the singleton.
        PlayerManager.getInstance().stopStreamStation();
        TestApp.run(100);
    }

    @Test
    public void playStartsTheStreamThroughTheServiceAndItsProgressAdvances() throws Exception {
        Stream live = TestApp.stream("city-fm", "cf-live-main");
        List<EntryEvent.State> states = new ArrayList<>();
        List<Integer> progress = new ArrayList<>();
        PlayerManager.getInstance().subscribeToEntryEvents(e -> {
            // Events are matched on identity with this Stream object, so events for any other
            // entry are ignored.
            if (e.getEntry() == live) states.add(e.getState());
        });
        PlayerManager.getInstance().subscribeToProgressEvents(p -> {
            if (p.getEntry() == live) progress.add(p.getProgress());
        });

        PlayerManager.getInstance().play(live);
        TestApp.service();

        assertTrue(TestApp.until(() -> TestApp.playing("cf-live-main"), 10000));
        assertTrue(states.toString(), states.indexOf(EntryEvent.State.PREPARING) >= 0);
        TestApp.run(5000);
        // Progress counts seconds: 5000 ms of clock should add about 5, and the check asks for 4
        // to leave one second of slack.
        assertTrue(progress.toString(), progress.get(progress.size() - 1) >= progress.get(0) + 4);
    }

    @Test
    public void notificationShowsTheStationAndItsButtonPausesAndResumes() throws Exception {
        Stream live = TestApp.stream("city-fm", "cf-live-main");
        PlayerManager.getInstance().play(live);
        ExoPlayerService service = TestApp.service();
        assertTrue(TestApp.until(() -> TestApp.playing("cf-live-main"), 10000));

        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("City FM", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("City FM Live", shown.extras.getString(Notification.EXTRA_TEXT));
        // While playing, the first action is pause; sending its PendingIntent acts like a tap on
        // the button.
        assertEquals(R.drawable.uamp_ic_pause_white_24dp, shown.actions[0].getIcon().getResId());
        shown.actions[0].actionIntent.send();
        assertTrue(TestApp.until(() -> TestApp.state() == EntryEvent.State.PAUSED, 2000));

        // The notification is read again because the service posts a new one whose first action is
        // now play.
        Notification.Action resume = shadowOf(service).getLastForegroundNotification().actions[0];
        assertEquals(R.drawable.uamp_ic_play_arrow_white_24dp, resume.getIcon().getResId());
        resume.actionIntent.send();
        assertTrue(TestApp.until(() -> TestApp.playing("cf-live-main"), 5000));
        PlayerManager.getInstance().stopStreamStation();
        TestApp.run(100);
        // Stopping the station must also take the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void mediaButtonsPauseAndResume() throws Exception {
        Stream live = TestApp.stream("city-fm", "cf-live-main");
        PlayerManager.getInstance().play(live);
        TestApp.service();
        assertTrue(TestApp.until(() -> TestApp.playing("cf-live-main"), 10000));

        mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertTrue(TestApp.until(() -> TestApp.state() == EntryEvent.State.PAUSED, 2000));
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(TestApp.until(() -> TestApp.playing("cf-live-main"), 5000));
    }

    private static void mediaButton(int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    @Test
    public void anOnDemandStreamResumesWhereItWasLeftAndStartsOverAfterItsEnd() throws Exception {
        Stream episode = TestApp.stream("city-fm", "cf-morning-ep2");
        List<Integer> progress = new ArrayList<>();
        PlayerManager.getInstance().subscribeToProgressEvents(p -> progress.add(p.getProgress()));
        PlayerManager.getInstance().play(episode);
        TestApp.service();
        assertTrue(TestApp.until(() -> TestApp.playing("cf-morning-ep2"), 10000));
        // Ten seconds are played before stopping; the replay must resume at 8 or more, leaving 2
        // seconds of slack for start-up and rounding.
        TestApp.run(10000);
        PlayerManager.getInstance().stopStreamStation();
        TestApp.run(100);

        progress.clear();
        PlayerManager.getInstance().play(episode);
        assertTrue(TestApp.until(() -> !progress.isEmpty(), 10000));
        assertTrue(progress.toString(), progress.get(0) >= 8);

        PlayerManager.getInstance().seek(55);
        assertTrue(TestApp.until(() -> TestApp.state() == EntryEvent.State.END, 10000));
        progress.clear();
        PlayerManager.getInstance().play(episode);
        assertTrue(TestApp.until(() -> !progress.isEmpty(), 10000));
        // Once the episode has reached END, playing it again starts from 0 or 1 instead of the
        // saved position.
        assertTrue(progress.toString(), progress.get(0) <= 1);
    }

    @Test
    public void aFailingLiveStreamIsRetriedForTwentySecondsAnOnDemandOneFailsAtOnce() throws Exception {
        // The same bad URL fails after 20 s or more when the stream is live, and in under 20 s
        // when it is on demand.
        assertTrue(secondsUntilError(broken("broken-live", true)) >= 20);
        assertTrue(secondsUntilError(broken("broken-episode", false)) < 20);
    }

    private static Stream broken(String id, boolean live) throws Exception {
        Stream stream = new Stream();
        stream.setId(id);
        // Both broken streams share this URL and the cf-live-main channel; only the live flag
        // differs, so any difference in timing comes from that flag.
        stream.setUrl("http://127.0.0.1:8089/audio/none.wav");
        stream.setLive(live);
        stream.setChannel(TestApp.stream("city-fm", "cf-live-main").getChannel());
        return stream;
    }

    private static long secondsUntilError(Stream stream) throws Exception {
        // Robolectric shadows SystemClock, so the seconds measured are the ones the test advances,
        // not wall time.
        long start = android.os.SystemClock.elapsedRealtime();
        PlayerManager.getInstance().play(stream);
        TestApp.service();
        assertTrue(TestApp.until(() -> TestApp.state() == EntryEvent.State.ERROR, 90000));
        // Integer division truncates, so 20.9 s counts as 20.
        return (android.os.SystemClock.elapsedRealtime() - start) / 1000;
    }

    @Test
    public void artworkArrivingAfterPlaybackStoppedBringsNoNotificationBack() throws Exception {
        // the stream's artwork comes from a server that answers only when the test lets it
        byte[] png;
        // The PNG is read up front so the slow server can answer with real image bytes later.
        try (InputStream in = new URL("http://127.0.0.1:8089/images/2e7d32.png").openStream()) {
            png = in.readAllBytes();
        }
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which the stream's image URL reads back.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            try {
                // The handler blocks until the latch opens, so the artwork can only arrive after
                // playback has stopped.
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
        try {
            Stream live = TestApp.stream("city-fm", "cf-live-main");
            Stream stream = new Stream();
            stream.setId("cf-live-slow-art");
            stream.setName(live.getName());
            stream.setUrl(live.getUrl());
            stream.setLive(true);
            stream.setChannel(live.getChannel());
            stream.setImage("http://127.0.0.1:" + images.getAddress().getPort() + "/art.png");
            PlayerManager.getInstance().play(stream);
            ExoPlayerService service = TestApp.service();
            assertTrue(TestApp.until(() -> TestApp.playing("cf-live-slow-art"), 10000));

            PlayerManager.getInstance().stopStreamStation();
            TestApp.run(100);
            answer.countDown();
            // Opens the latch after stop and gives the late artwork 3000 ms to arrive; the service
            // must stay out of the foreground.
            TestApp.run(3000);
            assertTrue(shadowOf(service).isForegroundStopped());
        } finally {
            // Counting down again here releases a handler still blocked on await if the test
            // failed earlier, so stop(0) does not leave it hanging.
            answer.countDown();
            images.stop(0);
        }
    }
}
