package com.fenvitor.player.library.ui.engine.views.player;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.Started;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.media.ClockedAudioTrack;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.media.Playing;
import com.fenvitor.player.library.ui.SplashActivity;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import playerapi.PlayerApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClockedAudioTrack.class, instrumentedPackages = "com.google.android.exoplayer2")
public class LanguageChangeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Playing.startServer();
    }

    @AfterClass
    public static void stopServer() {
        PlayerApiServer.stop();
    }

    @Test
    public void aLanguageChangeStopsPlaybackAndRestartsAtTheSplashInTheNewLanguage() throws Exception {
        assertTrue(Started.library());
        SingleScreenActivity screen = Screens.open("jazz-lounge");
        PlayerManager.getInstance().play(Playing.stream("jazz-lounge", "jl-live-main"));
        Playing.service();
        assertTrue(Playing.until(() -> Playing.playing("jl-live-main"), 10000));

        Screens.scrolledTo(screen, R.id.language_row).performClick();
        Playing.run(200);
        AlertDialog languages = (AlertDialog) Screens.dialog(screen.findViewById(R.id.language_row), "dialog");
        // English, Español
        shadowOf(languages.getListView()).performItemClick(1);
        Playing.run(200);

        assertFalse(PlayerManager.getInstance().isPlaying());
        assertTrue(screen.isFinishing());
        Intent splash = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        assertTrue(Started.outcome());
        assertEquals("Idioma", StringsManager.getInstance().getString(R.string.an_language));
    }
}
