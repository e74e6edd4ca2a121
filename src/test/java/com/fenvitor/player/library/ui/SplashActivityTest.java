/*
 * With the API server stopped, the splash screen must show its error view. After the server is
 * restarted, the retry button must start the station screen for city-fm.
 */
package com.fenvitor.player.library.ui;

import android.content.Intent;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestApp;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import playerapi.PlayerApiServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends TestApp.WithServer {

    @Test
    public void showsTheErrorWhenTheApplicationCannotLoadAndRetryOpensTheStation() throws Exception {
        PlayerApiServer.stop();
        // An initializer left from earlier tests in the same run is made to load again. Its
        // Retrofit cache is cleared first, so it fails against the stopped server instead of
        // answering from cached responses.
        if (Initializer.getInstance() != null) {
            RetrofitUtils.getInstance().getRetrofitCache().evictAll();
            Initializer.getInstance().retryInitialization();
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestApp.waitUntil("the error view", () -> splash.findViewById(R.id.splash_error_view).isShown());

        // The server runs again before the click, so the retry can load and move on to the station
        // screen.
        TestApp.startServer();
        splash.findViewById(R.id.splash_retry).performClick();
        Intent next = TestApp.startedActivity();
        assertEquals("city-fm", next.getStringExtra(SingleScreenActivity.KEY_STATION_ID));
    }
}
