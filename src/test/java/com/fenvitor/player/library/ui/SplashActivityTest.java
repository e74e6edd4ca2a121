package com.fenvitor.player.library.ui;

import android.content.Intent;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import playerapi.PlayerApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        PlayerApiServer.start(PlayerApiServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        PlayerApiServer.stop();
    }

    @Test
    public void opensTheStationScreenOfTheApplicationsFirstStation() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = waitForStartedActivity();
        assertEquals(SingleScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("city-fm", next.getStringExtra(SingleScreenActivity.KEY_STATION_ID));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void showsTheErrorWhenTheApplicationCannotLoadAndRetryOpensTheStation() throws Exception {
        PlayerApiServer.stop();
        if (Initializer.getInstance() != null) {
            RetrofitUtils.getInstance().getRetrofitCache().evictAll();
            Initializer.getInstance().retryInitialization();
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.idleUntil("the error view", () -> splash.findViewById(R.id.splash_error_view).isShown());

        PlayerApiServer.start(PlayerApiServer.DEFAULT_PORT);
        splash.findViewById(R.id.splash_retry).performClick();
        Intent next = waitForStartedActivity();
        assertEquals("city-fm", next.getStringExtra(SingleScreenActivity.KEY_STATION_ID));
    }

    private static Intent waitForStartedActivity() throws InterruptedException {
        Intent[] next = new Intent[1];
        Screens.idleUntil("a started activity",
                () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
