package com.fenvitor.player.library.ui.engine.layouts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.Started;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.FullScreenRequestBus;
import com.fenvitor.player.library.ui.FullScreenStatusBus;
import com.fenvitor.player.library.ui.Screens;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.ads.AdReportDialog;
import com.fenvitor.player.library.ui.engine.views.ads.AdReportingBus;
import com.fenvitor.player.library.ui.engine.views.ads.AdReportingEvent;
import com.fenvitor.player.library.ui.engine.views.ads.RewardedAdBus;
import com.fenvitor.player.library.ui.engine.views.ads.RewardedAdEvent;
import com.fenvitor.player.library.ui.engine.views.ads.RewardedAdsDialogFragment;
import com.fenvitor.playerlibrary.model.Event;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import playerapi.PlayerApiServer;
import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * What the station screen does for the parts that post to it: actions, rewarded ads, ad reports,
 * fullscreen requests, and the consent question at start.
 */
@RunWith(RobolectricTestRunner.class)
public class HostJoinsTest {

    private SingleScreenActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        PlayerApiServer.start(PlayerApiServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        PlayerApiServer.stop();
    }

    @Before
    public void openCityFm() throws Exception {
        assertTrue(Started.library());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleScreenActivity.class)
                .putExtra(SingleScreenActivity.KEY_STATION_ID, "city-fm");
        activity = Robolectric.buildActivity(SingleScreenActivity.class, intent).setup().get();
        Screens.idleUntil("the station's layout",
                () -> Screens.texts(activity.getWindow().getDecorView()).contains("On air"));
    }

    @Test
    public void theConsentQuestionShowsAtStartWhileUnansweredAndKeepsTheAnswer() throws Exception {
        assertNull(ApplicationManager.getInstance().isGdprUserConsent());
        DialogFragment consent = shownDialog("user_consent");
        consent.getDialog().findViewById(R.id.accept_button).performClick();
        assertEquals(Boolean.TRUE, ApplicationManager.getInstance().isGdprUserConsent());
    }

    @Test
    public void actionsMoveThePlayerPanelAndTheDrawer() throws Exception {
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        GeneralActionBus.getInstance().post(GeneralActionBus.SHOW_PLAYER);
        Screens.idleUntil("the player expanded", () -> drawn() && panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED);
        GeneralActionBus.getInstance().post(GeneralActionBus.PLAYER_SCROLL_DOWN);
        Screens.idleUntil("the player collapsed", () -> drawn() && panel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED);

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        GeneralActionBus.getInstance().post(GeneralActionBus.OPEN_LEFT_MENU);
        Screens.idleUntil("the drawer open", () -> drawn() && drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void aRewardedAdAwaitingConfirmationShowsTheRewardedDialog() throws Exception {
        RewardedAdBus.getInstance().post(new RewardedAdEvent(null, null));
        assertTrue(shownDialog("rewarded_ad") instanceof RewardedAdsDialogFragment);
    }

    @Test
    public void anAdReportShowsTheReportForm() throws Exception {
        AdReportingBus.getInstance().post(new AdReportingEvent("cf-admob-banner", Event.ScreenEnum.PREVIEW));
        assertTrue(shownDialog("ad_report") instanceof AdReportDialog);
    }

    @Test
    public void aFullscreenRequestMakesTheWindowFullscreenAndAnswersWithTheStatus() {
        List<Boolean> status = new ArrayList<>();
        Subscription subscription = FullScreenStatusBus.getInstance().observe().subscribe(status::add);
        FullScreenRequestBus.getInstance().post(true);
        subscription.unsubscribe();
        assertEquals("[true]", status.toString());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    /** Draws the screen, as a device does each frame; drawing moves the panel's and the drawer's slides on. */
    private boolean drawn() {
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    private DialogFragment shownDialog(String tag) throws InterruptedException {
        Screens.idleUntil("the dialog " + tag, () -> {
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
        });
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
