/*
 * Opens the city-fm station screen before each test, then posts on the app's buses to check how
 * the activity reacts. GeneralActionBus actions must expand and collapse the sliding player panel
 * and open the left drawer. A FullScreenRequestBus request must set the window's fullscreen flag
 * and be answered on FullScreenStatusBus. Each wait condition calls `drawn` before reading a
 * state, so every poll draws one frame and the slides can move on.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestApp;
import com.fenvitor.player.library.ui.FullScreenRequestBus;
import com.fenvitor.player.library.ui.FullScreenStatusBus;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What the station screen does for the parts that post to it: actions and fullscreen requests.
 */
@RunWith(RobolectricTestRunner.class)
public class HostJoinsTest extends TestApp.WithServer {

    private SingleScreenActivity activity;

    @Before
    public void openCityFm() throws Exception {
        activity = TestApp.open("city-fm", "On air");
    }

    @Test
    public void actionsMoveThePlayerPanelAndTheDrawer() throws Exception {
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        // The panel starts collapsed, so reaching EXPANDED shows the effect of `SHOW_PLAYER`.
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        GeneralActionBus.getInstance().post(GeneralActionBus.SHOW_PLAYER);
        // `drawn()` comes first in the condition and returns true, so each poll draws one frame
        // before the panel state is read.
        TestApp.waitUntil("the player expanded", () -> drawn() && panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED);
        GeneralActionBus.getInstance().post(GeneralActionBus.PLAYER_SCROLL_DOWN);
        TestApp.waitUntil("the player collapsed", () -> drawn() && panel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED);

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        GeneralActionBus.getInstance().post(GeneralActionBus.OPEN_LEFT_MENU);
        TestApp.waitUntil("the drawer open", () -> drawn() && drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void aFullscreenRequestMakesTheWindowFullscreenAndAnswersWithTheStatus() {
        List<Boolean> status = new ArrayList<>();
        // Subscribed before the request is posted, so an answer sent during `post` is caught.
        Subscription subscription = FullScreenStatusBus.getInstance().observe().subscribe(status::add);
        FullScreenRequestBus.getInstance().post(true);
        // Unsubscribing right after `post` means only an answer delivered during the post can be
        // in the list.
        subscription.unsubscribe();
        assertEquals("[true]", status.toString());
        // FLAG_FULLSCREEN is a single bit of the window flags, tested with a mask.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    /** Draws the screen, as a device does each frame; drawing moves the panel's and the drawer's slides on. */
    private boolean drawn() {
        View decor = activity.getWindow().getDecorView();
        // Draws into a bitmap the size of the decor view; only the draw's side effects matter.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }
}
