package com.fenvitor.player.library.managers.ads;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.aerserv.sdk.AerServBanner;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestApp;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The banner slots of the stand-in's city-fm station ask their networks; with no network to answer,
 * each takes its failure path and shows no ad label, and nothing crashes.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerSlotsTest extends TestApp.WithServer {

    @Test
    public void eachBannerSlotAsksItsNetworkAndTakesTheNoFillPath() throws Exception {
        SingleScreenActivity activity = TestApp.open("city-fm", "On air");
        View player = activity.findViewById(R.id.player_panel);
        TestApp.expandedPlayer(activity);

        // the player slot: the station's LARGE PLAYER banner is DFP
        PublisherAdView dfp = (PublisherAdView) ((ViewGroup) player.findViewById(R.id.ads_container)).getChildAt(0);
        assertEquals("/6499/example/banner", dfp.getAdUnitId());
        // the bottom slot: the station's SMALL banner (the last one, AerServ), asked 20 s after opening
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(((ViewGroup) player.findViewById(R.id.player_banner)).getChildAt(0) instanceof AerServBanner);
        // the home slot (ads_preview of the layout): the view ad cf-home-ad is AdMob
        AdView home = (AdView) TestApp.find(TestApp.root(activity), v -> v instanceof AdView && !(v instanceof PublisherAdView));
        assertNotNull("the home ads_preview asked no network (a view ad is named by \"ad_unit\")", home);
        assertEquals("ca-app-pub-3940256099942544/6300978111", home.getAdUnitId());

        // the SDKs give up after about a minute without network
        TestApp.waitUntil("DFP and AdMob answered", 120000, () -> !dfp.isLoading() && !home.isLoading());
        // With no fill, the player content stays shown and every ad label stays hidden.
        assertEquals(View.VISIBLE, player.findViewById(R.id.main_content).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.ads_label).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.player_banner_label).getVisibility());
        // The home slot's label sits two parents above its AdView.
        assertEquals(View.GONE, ((View) home.getParent().getParent()).findViewById(R.id.ads_label).getVisibility());
    }

    /** A slot hidden by a config with an empty ad unit shows its banner again when that comes back. */
    @Test
    public void aSlotHiddenByAnEmptyAdUnitShowsItsBannerAgain() throws Exception {
        SingleScreenActivity activity = TestApp.open("city-fm", "On air");
        // The slot is not in the layout, so only the banner views change its visibility.
        FrameLayout slot = new FrameLayout(activity);
        ObjectMapper json = new ObjectMapper();
        AdvertisingConfig banner = json.readValue("{\"type\": \"AdmobBannerConfig\", \"id\": \"b\", \"adUnit\": \"ca-app-pub-3940256099942544/6300978111\"}", AdvertisingConfig.class);
        // Same type and id as banner. Only the empty ad unit differs.
        AdvertisingConfig none = json.readValue("{\"type\": \"AdmobBannerConfig\", \"id\": \"b\", \"adUnit\": \"\"}", AdvertisingConfig.class);

        AdvertisingBannerView.builder(activity).withParentContainer(slot).withAdConfig(banner).build().displayAdBanner();
        assertEquals(View.VISIBLE, slot.getVisibility());
        AdvertisingBannerView.builder(activity).withParentContainer(slot).withAdConfig(none).build().displayAdBanner();
        assertEquals(View.GONE, slot.getVisibility());
        // A new view reusing the hidden slot must show the slot again and put an AdView into it.
        AdvertisingBannerView.builder(activity).withParentContainer(slot).withAdConfig(banner).build().displayAdBanner();
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertTrue(slot.getChildAt(0) instanceof AdView);
    }
}
