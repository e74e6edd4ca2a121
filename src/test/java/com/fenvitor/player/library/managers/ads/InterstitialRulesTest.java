package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.content.Intent;

import com.fenvitor.player.library.TestApp;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InterstitialRulesTest extends TestApp.WithServer {

    /**
     * Installed two days ago, the last interstitial 200 s ago: nothing while the app is hidden;
     * the PAUSE ad (AerServ, rate 600 s) waits; the NAVIGATION ad (AdMob, rate 120 s) is asked.
     */
    @Test
    public void interstitialsWaitForTheirOwnRateAndAVisibleApp() throws Exception {
        long now = System.currentTimeMillis();
        RuntimeEnvironment.getApplication().getSharedPreferences("AdsManager", Context.MODE_PRIVATE).edit()
                .putLong("install_time", now - TimeUnit.DAYS.toMillis(2))
                .putLong("last_interstitial_time", now - TimeUnit.SECONDS.toMillis(200))
                .commit();
        assertTrue(TestApp.library());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleScreenActivity.class)
                .putExtra(SingleScreenActivity.KEY_STATION_ID, "city-fm");
        ActivityController<SingleScreenActivity> controller = Robolectric.buildActivity(SingleScreenActivity.class, intent).setup();
        TestApp.waitForText(controller.get(), "On air");
        AtomicInteger released = new AtomicInteger();

        controller.pause();
        AdsManager.getInstance().playScreenNavigatorAd(released::incrementAndGet);
        TestApp.idle();
        assertEquals(1, released.get());
        assertNull(AdsManager.getInstance().currentLoadedAd);

        controller.resume();
        AdsManager.getInstance().playPauseAd();
        TestApp.idle();
        assertNull(AdsManager.getInstance().currentLoadedAd);

        AdsManager.getInstance().playScreenNavigatorAd(released::incrementAndGet);
        TestApp.idle();
        assertEquals(2, released.get());
        assertTrue(AdsManager.getInstance().currentLoadedAd instanceof AdmobInterstitialView);
    }
}
