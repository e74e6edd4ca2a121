package com.fenvitor.player.library.managers.ads;

import android.content.Context;

import com.fenvitor.player.library.TestApp;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.playerlibrary.model.StationAdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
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
        // commit() writes at once, so these times are in place before the activity opens. A
        // two-day-old install is past any free time. 200 s since the last interstitial is above
        // the 120 s navigation rate but below the 600 s pause rate.
        RuntimeEnvironment.getApplication().getSharedPreferences("AdsManager", Context.MODE_PRIVATE).edit()
                .putLong("install_time", now - TimeUnit.DAYS.toMillis(2))
                .putLong("last_interstitial_time", now - TimeUnit.SECONDS.toMillis(200))
                .commit();
        ActivityController<SingleScreenActivity> controller = TestApp.openController("city-fm", "On air");
        AtomicInteger released = new AtomicInteger();

        // While paused, the app is hidden. The navigation callback still runs once, but no ad is
        // loaded.
        controller.pause();
        AdsManager.getInstance().playScreenNavigatorAd(released::incrementAndGet);
        TestApp.idle();
        assertEquals(1, released.get());
        assertNull(AdsManager.getInstance().currentLoadedAd);

        controller.resume();
        // 200 s is under the pause ad's 600 s rate, so nothing is loaded even though the app is
        // visible.
        AdsManager.getInstance().playPauseAd();
        TestApp.idle();
        assertNull(AdsManager.getInstance().currentLoadedAd);

        // The app is visible and 200 s is past the 120 s rate, so the AdMob ad loads and the
        // callback still runs.
        AdsManager.getInstance().playScreenNavigatorAd(released::incrementAndGet);
        TestApp.idle();
        assertEquals(2, released.get());
        assertTrue(AdsManager.getInstance().currentLoadedAd instanceof AdmobInterstitialView);
    }

    /**
     * An ad config that names no channel ads and no stream ads ("channelAds": null, as the JSON
     * reader leaves it) still sets up the station's other ads.
     */
    @Test
    public void aStationWithoutChannelOrStreamAdsSetsUpItsOtherAds() throws Exception {
        SingleScreenActivity activity = TestApp.open("city-fm", "On air");
        StationAdConfig config = TestApp.stationAdConfig();
        // Both maps are set to null by reflection, the way a JSON config without them leaves them.
        for (String maps : new String[]{"channelAds", "streamAds"}) {
            Field field = StationAdConfig.class.getDeclaredField(maps);
            field.setAccessible(true);
            field.set(config, null);
        }

        // This call must not throw on the null maps. A Facebook rewarded ad afterwards shows that
        // the other ads were still set up.
        AdsManager.getInstance().setupStationConfigs(activity, ApplicationManager.getInstance().getLastStation());

        assertTrue(AdsManager.getInstance().isRewardedAdFacebook());
    }

    /** After its ad ended (here: no fill), the AerServ rewarded ad asks for the next one on load(). */
    @Test
    public void anAerServRewardedAdIsAskedAgainAfterTheLastOneEnded() throws Exception {
        SingleScreenActivity activity = TestApp.open("city-fm", "On air");
        AdvertisingView rewarded = ConsentTest.view(activity, "cf-aerserv-rewarded");
        AtomicInteger asked = new AtomicInteger();
        rewarded.setListener(new AdsManager.AdsListener() {
            @Override
            public void onAdFailedToLoad(String error) {
                asked.incrementAndGet();
            }
        });
        // The first request takes the no-fill path at least once.
        rewarded.postSetupAd();
        TestApp.idle();
        int before = asked.get();
        assertTrue(before > 0);

        // load() after the ended ad must ask exactly once more.
        rewarded.load();
        TestApp.idle();
        assertEquals(before + 1, asked.get());
    }
}
