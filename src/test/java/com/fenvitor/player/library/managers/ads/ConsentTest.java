/*
 * Checks the decline path of the consent dialog on a station screen. The dialog is the fragment
 * tagged "user_consent". Before any answer, the AdMob request built for the station's interstitial
 * has no AdMobAdapter extras. After declining, the fragment is gone, ApplicationManager holds
 * FALSE and the request carries npa "1". A second opening of the station adds no consent fragment.
 * InterstitialRulesTest also uses the view helper to build an AdvertisingView from a station ad
 * config id.
 */
package com.fenvitor.player.library.managers.ads;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestApp;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest extends TestApp.WithServer {

    /**
     * The first start asks for consent; the refusal is stored, makes the AdMob request
     * non-personalised ("npa" 1) and is not asked again on the next start.
     */
    @Test
    public void theRefusedConsentIsStoredAppliedAndNotAskedAgain() throws Exception {
        SingleScreenActivity activity = TestApp.open("city-fm", "On air");
        DialogFragment consent = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("user_consent");
        assertTrue(consent.getDialog().isShowing());
        AdvertisingView admob = view(activity, "cf-admob-interstitial");
        // No answer yet, so no extras bundle is attached at all.
        assertNull(admob.getAdmobBuilder(admob.adConfig).build().getNetworkExtrasBundle(AdMobAdapter.class));

        consent.getDialog().findViewById(R.id.decline_button).performClick();
        TestApp.idle();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("user_consent"));
        // Comparing with Boolean.FALSE also fails on null, so an answer that was never stored does
        // not pass.
        assertEquals(Boolean.FALSE, ApplicationManager.getInstance().isGdprUserConsent());
        assertEquals("1", npa(admob.getAdmobBuilder(admob.adConfig).build().getNetworkExtrasBundle(AdMobAdapter.class)));

        SingleScreenActivity next = TestApp.open("city-fm", "On air");
        // Every fragment's tag is checked, since the stored refusal must keep the dialog from
        // being added again.
        assertFalse(next.getSupportFragmentManager().getFragments().stream().anyMatch(f -> "user_consent".equals(f.getTag())));
    }

    /** The view the ads manager builds for one of the station's triggered ads. */
    static AdvertisingView view(SingleScreenActivity activity, String configId) throws Exception {
        StationAdConfig station = TestApp.stationAdConfig();
        AdvertisingConfig config = station.getStationAds().stream()
                .filter(c -> c.getId().equals(configId)).findFirst().get();
        return AdvertisingView.builder(config, station)
                .withAppContext(activity.getApplicationContext()).withActivityContext(activity).build();
    }

    private static String npa(Bundle extras) {
        // A missing bundle maps to null, so the assertion above fails as a plain mismatch rather
        // than a NullPointerException.
        return extras == null ? null : extras.getString("npa");
    }
}
