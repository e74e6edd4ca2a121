package com.fenvitor.player.library.managers.ads;

import android.view.ViewGroup;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestApp;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class NavigationInterstitialTest extends TestApp.WithServer {

    /**
     * city-fm's NAVIGATION interstitial (AdMob) has a free time of 60 s since install: opening a
     * screen right after the first start asks no ad and the screen opens at once.
     */
    @Test
    public void aScreenOpenedWithinTheFreeTimeAsksNoInterstitial() throws Exception {
        SingleScreenActivity activity = TestApp.open("city-fm", "On air");
        ViewGroup content = activity.findViewById(R.id.content);
        // The new screen adds one child to content.
        int shown = content.getChildCount();

        // This click comes right after the first start, so it is still within the 60 s free time.
        TestApp.click(TestApp.waitForText(activity, "On air"));

        // The screen is added at once, with no wait for an ad.
        assertEquals(shown + 1, content.getChildCount());
        assertNull(AdsManager.getInstance().currentLoadedAd);
    }
}
