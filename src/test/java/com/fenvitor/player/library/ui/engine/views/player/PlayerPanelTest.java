/*
 * Exercises the player panel with the real ExoPlayer under Robolectric: its play button on a live
 * stream and on an episode, the alarm dialog through to a fired alarm, and the quality and
 * autoplay settings when a station opens again. Before each test the library is loaded and the
 * state the process keeps is reset. After each test playback is stopped and the looper runs on, so
 * no stream carries into the next test. Playback is polled with TestApp.until, and entry states
 * are collected from PlayerManager's subscription.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestApp;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.ClockedAudioTrack;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClockedAudioTrack.class, instrumentedPackages = "com.google.android.exoplayer2")
public class PlayerPanelTest extends TestApp.WithServer {

    @Before
    public void startLibrary() throws Exception {
        assertTrue(TestApp.library());
        // the process keeps these between the tests: the settings at their defaults, and the
        // start opens the first station
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // Quality goes back to High because the settings test sets it to Low. The last station is
        // City FM, so TestApp.start opens the panel whose live stream is cf-live-main.
        ChannelsManager.getInstance().setQuality(ChannelsManager.Quality.High);
        ApplicationManager.getInstance().setLastStationId("city-fm");
    }

    @After
    public void close() throws Exception {
        // Stopping and then running 100 ms lets the stop be handled before the next test starts.
        PlayerManager.getInstance().stopStreamStation();
        TestApp.run(100);
    }

    @Test
    public void thePanelStopsTheLiveStreamAndPausesAnEpisode() throws Exception {
        View play = TestApp.expandedPlayer(TestApp.start());
        List<EntryEvent.State> states = new ArrayList<>();
        // Collects every entry state from now on; the list is cleared before each resume, so it
        // holds only what that resume went through.
        PlayerManager.getInstance().subscribeToEntryEvents(e -> states.add(e.getState()));

        play.performClick();
        TestApp.service();
        assertTrue(TestApp.until(() -> TestApp.playing("cf-live-main"), 10000));
        assertEquals(R.drawable.p_u_pause, shadowOf(((ImageView) play).getDrawable()).getCreatedFromResId());
        // A second click pauses, and the button's drawable switches back to play.
        play.performClick();
        assertTrue(TestApp.until(() -> TestApp.state() == EntryEvent.State.PAUSED, 2000));
        assertEquals(R.drawable.p_u_play, shadowOf(((ImageView) play).getDrawable()).getCreatedFromResId());
        states.clear();
        play.performClick();
        assertTrue(TestApp.until(() -> TestApp.playing("cf-live-main"), 10000));
        // stopped, so it connects again
        assertTrue(states.toString(), states.contains(EntryEvent.State.PREPARING));

        // Playing an episode directly renames the panel to the episode's title, which is found two
        // levels up from the button.
        PlayerManager.getInstance().play(TestApp.stream("city-fm", "cf-morning-ep2"));
        assertTrue(TestApp.until(() -> TestApp.playing("cf-morning-ep2"), 10000));
        TextView name = ((View) play.getParent().getParent()).findViewById(R.id.channel_name);
        assertEquals("Morning Show: Tuesday", name.getText().toString());
        play.performClick();
        assertTrue(TestApp.until(() -> TestApp.state() == EntryEvent.State.PAUSED, 2000));
        states.clear();
        play.performClick();
        assertTrue(TestApp.until(() -> TestApp.playing("cf-morning-ep2"), 5000));
        // Unlike the live stream, the paused episode resumes in place, without going through
        // PREPARING.
        assertFalse(states.toString(), states.contains(EntryEvent.State.PREPARING));
    }

    @Test
    public void anAlarmSetInTheDialogFiresAndPlaysTheStreamOfThePanel() throws Exception {
        View play = TestApp.expandedPlayer(TestApp.start());
        ViewGroup buttons = (ViewGroup) play.getParent();
        // The alarm button is the last child of the row that holds the play button.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        TestApp.run(200);
        AlertDialog dialog = (AlertDialog) TestApp.dialog(play, "alarm_dialog");
        // Switching the alarm on and then confirming saves it and schedules it.
        dialog.findViewById(R.id.alarm_switch_btn).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.run(200);

        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The scheduled trigger must lie in the future; firing it by hand must then start the
        // panel's live stream.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        alarms.fireAlarm(alarm);
        TestApp.service();
        assertTrue(TestApp.until(() -> TestApp.playing("cf-live-main"), 10000));
    }

    @Test
    public void theQualityAndAutoplaySettingsTakeEffectWhenTheStationOpensAgain() throws Exception {
        SingleScreenActivity jazz = TestApp.open("jazz-lounge");
        // On the first open nothing plays; toggling autoplay below is what makes the reopened
        // station start.
        assertFalse(PlayerManager.getInstance().isPlaying());
        TestApp.scrolledTo(jazz, R.id.quality_row).performClick();
        TestApp.run(200);
        AlertDialog quality = (AlertDialog) TestApp.dialog(jazz.findViewById(R.id.quality_row), "dialog");
        // High, Medium, Low
        shadowOf(quality.getListView()).performItemClick(2);
        jazz.findViewById(R.id.autoplay_switch).performClick();
        TestApp.run(200);

        TestApp.open("jazz-lounge");
        TestApp.service();
        assertTrue(TestApp.until(() -> TestApp.playing("jl-live-main"), 10000));
        // The bitrate cap is read from the player's private fields by reflection: Low must set the
        // track selector's maxAudioBitrate to 64000 bits per second.
        Object player = ReflectionHelpers.getField(PlayerManager.getInstance(), "entryPlayer");
        DefaultTrackSelector selector = ReflectionHelpers.getField(player, "trackSelector");
        assertEquals(64000, selector.getParameters().maxAudioBitrate);
    }
}
