/*
 * Plays a live stream, picks the second language in the settings dialog, and checks the whole
 * restart. Playback must be stopped, the screen finishing, and the splash activity the next one
 * started. Once that splash has run, the strings must come back in Spanish. ClockedAudioTrack
 * shadows the audio output, and ExoPlayer's package is instrumented so the shadow applies inside
 * it.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestApp;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.media.ClockedAudioTrack;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.SplashActivity;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClockedAudioTrack.class, instrumentedPackages = "com.google.android.exoplayer2")
public class LanguageChangeTest extends TestApp.WithServer {

    @Test
    public void aLanguageChangeStopsPlaybackAndRestartsAtTheSplashInTheNewLanguage() throws Exception {
        assertTrue(TestApp.library());
        SingleScreenActivity screen = TestApp.open("jazz-lounge");
        PlayerManager.getInstance().play(TestApp.stream("jazz-lounge", "jl-live-main"));
        TestApp.service();
        // Playback must really be on before the change, or the later not-playing check would prove
        // nothing.
        assertTrue(TestApp.until(() -> TestApp.playing("jl-live-main"), 10000));

        TestApp.scrolledTo(screen, R.id.language_row).performClick();
        TestApp.run(200);
        AlertDialog languages = (AlertDialog) TestApp.dialog(screen.findViewById(R.id.language_row), "dialog");
        // English, Español
        shadowOf(languages.getListView()).performItemClick(1);
        TestApp.run(200);

        assertFalse(PlayerManager.getInstance().isPlaying());
        assertTrue(screen.isFinishing());
        // getNextStartedActivity returns the intent the screen started. Robolectric does not
        // launch it, so the test builds and sets up the splash from that intent itself.
        Intent splash = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        // After the splash reports a good outcome, the strings manager answers in Spanish, and the
        // language label reads Idioma.
        assertTrue(TestApp.outcome());
        assertEquals("Idioma", StringsManager.getInstance().getString(R.string.an_language));
    }
}
