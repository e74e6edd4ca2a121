/*
 * Drives the unpaid premium flow through the UI under Robolectric. The first test opens city-fm
 * and scrolls its list until the buy button shows. It clicks the button and builds BillingActivity
 * from the intent that click queued. It then checks that the purchase click leaves that screen
 * open and that PlayBillingManager reports neither premium nor ads-free. Next it opens
 * jazz-lounge, where the premium view is hidden and the subscribe button also queues
 * BillingActivity. The second test posts two actions that are not purchases on GeneralActionBus
 * and checks that the buy button stays shown.
 */
package com.fenvitor.player.library.billing;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestApp;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Without Play the billing client answers "unavailable": the user stays unpaid (premium product
 * "premium_monthly" configured, no purchase of it).
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumUnpaidTest extends TestApp.WithServer {

    @Test
    public void paywallBillingScreenAndPremiumSettingsShowTheUnpaidState() throws Exception {
        SingleScreenActivity city = TestApp.open("city-fm", "On air");
        // A RecyclerView only lays out rows near its visible range, so the list is scrolled first;
        // a plain findViewById could miss the button.
        View buy = scrollTo(city, R.id.buy_premium_btn);
        assertEquals(text(R.string.an_paywall_preview_button), ((TextView) buy).getText().toString());
        buy.performClick();
        // Robolectric records the started intent but does not launch it, so the test builds
        // BillingActivity from it; setup() carries it through create, start and resume.
        Activity billing = Robolectric.buildActivity(BillingActivity.class, nextStarted()).setup().get();
        assertTrue(TestApp.texts(billing.getWindow().getDecorView()).contains(text(R.string.an_paywall_header)));
        billing.findViewById(R.id.purchase_btn).performClick();
        // Idling comes before the checks so any queued billing callbacks get a chance to close the
        // screen or grant premium.
        TestApp.idle();
        // no product details and no purchase: the screen stays, the user is not premium
        assertFalse(billing.isFinishing());
        assertFalse(PlayBillingManager.getInstance().isPremiumUser());
        assertFalse(PlayBillingManager.getInstance().isAdsFree());

        SingleScreenActivity jazz = TestApp.open("jazz-lounge", "Programs");
        View subscribe = scrollTo(jazz, R.id.subscribe_btn);
        assertEquals(View.GONE, jazz.findViewById(R.id.premium_view).getVisibility());
        subscribe.performClick();
        // nextStarted() takes intents off the application's queue one by one; the buy intent was
        // already taken, so this one comes from the subscribe click.
        assertEquals(BillingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void thePaywallStaysOnActionsOtherThanAPurchase() throws Exception {
        SingleScreenActivity city = TestApp.open("city-fm", "On air");
        View buy = scrollTo(city, R.id.buy_premium_btn);
        GeneralActionBus.getInstance().post(GeneralActionBus.SHOW_PLAYER);
        GeneralActionBus.getInstance().post("user_reward");
        TestApp.idle();
        // Neither SHOW_PLAYER nor "user_reward" is a purchase, so after the bus delivers both, the
        // paywall's button must still be on screen.
        assertTrue(buy.isShown());
    }

    /** Scrolls the station's list to its end and returns the shown view with the id. */
    private static View scrollTo(SingleScreenActivity activity, int id) throws InterruptedException {
        // Takes the RecyclerView under the content view that TestApp.find's predicate matches,
        // then scrolls it to its last adapter position.
        RecyclerView list = (RecyclerView) TestApp.find(activity.findViewById(R.id.content), v -> v instanceof RecyclerView);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Matching on isShown as well as the id skips copies of the row that exist but are not on
        // screen.
        return TestApp.waitFor(activity, v -> v.getId() == id && v.isShown());
    }

    private static Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(int id) {
        return StringsManager.getInstance().getString(id);
    }
}
