package com.fenvitor.player.library.ui.engine.views.ads;

import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestApp;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** By name: the microphone question shows once per process, in the first case. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class AdDialogsTest extends TestApp.WithServer {

    /**
     * On city-fm: the voice ad's setup asks about the microphone (once per process, not cancelable);
     * a prompt rewarded ad on the bus opens the rewarded dialog; the player's ad close icon opens
     * the ad report dialog. Each closes from its own button.
     */
    @Test
    public void theMicrophoneRewardedAndAdReportDialogsOpenAndClose() throws Exception {
        SingleScreenActivity activity = TestApp.open("city-fm", "On air");
        FragmentManager fragments = activity.getSupportFragmentManager();

        // The microphone question is looked up under the generic "dialog" tag. Only the first case
        // in name order sees it, because it shows once per process.
        DialogFragment microphone = (DialogFragment) fragments.findFragmentByTag("dialog");
        assertTrue(microphone instanceof RequestMicrophoneDialogFragment && microphone.getDialog().isShowing());
        assertFalse(microphone.isCancelable());
        microphone.getDialog().findViewById(R.id.decline_button).performClick();
        // Let the dismissal finish before checking that the fragment is gone.
        TestApp.idle();
        assertNull(fragments.findFragmentByTag("dialog"));

        // The event carries the city-fm live stream. The dialog exists only after the main looper
        // has run the post.
        RewardedAdBus.getInstance().post(new RewardedAdEvent(null, ChannelsManager.getInstance().getStream("cf-live-main")));
        TestApp.idle();
        DialogFragment rewarded = (DialogFragment) fragments.findFragmentByTag("rewarded_ad");
        // the user is not premium and the application has a premium product: subscribing is offered
        assertTrue(TestApp.texts(rewarded.getDialog().getWindow().getDecorView())
                .contains(StringsManager.getInstance().getString(R.string.an_subscribe_now)));
        // Each dialog has to close through its own button, not by cancelling.
        rewarded.getDialog().findViewById(R.id.close).performClick();
        TestApp.idle();
        assertNull(fragments.findFragmentByTag("rewarded_ad"));

        // The lookup is limited to the player panel, so only its ads_close is clicked and not
        // another view with that id.
        activity.findViewById(R.id.player_panel).findViewById(R.id.ads_close).performClick();
        TestApp.idle();
        DialogFragment report = (DialogFragment) fragments.findFragmentByTag("ad_report");
        assertTrue(report.getDialog().isShowing());
        ((EditText) report.getDialog().findViewById(R.id.ads_advertiser_name_field)).setText("Acme");
        ((EditText) report.getDialog().findViewById(R.id.ads_issue_field)).setText("too loud");
        // Both report fields are filled before submitting, and the dialog is then expected to be
        // gone.
        report.getDialog().findViewById(R.id.submitBtn).performClick();
        TestApp.idle();
        assertNull(fragments.findFragmentByTag("ad_report"));
    }

    /**
     * Recreated by the system while shown (a rotation), the rewarded and ad report dialogs have
     * lost what their host gave them through the setters: they close, and the screen comes back.
     */
    @Test
    public void theRewardedAndAdReportDialogsCloseWhenTheScreenIsRecreated() throws Exception {
        ActivityController<SingleScreenActivity> controller = TestApp.openController("city-fm", "On air");
        SingleScreenActivity activity = controller.get();
        // The microphone question doesn't show here, since the first case already used it up in
        // this process. The bus post and the click both run in the single idle below.
        RewardedAdBus.getInstance().post(new RewardedAdEvent(null, ChannelsManager.getInstance().getStream("cf-live-main")));
        activity.findViewById(R.id.player_panel).findViewById(R.id.ads_close).performClick();
        TestApp.idle();
        assertTrue(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rewarded_ad")).getDialog().isShowing());
        assertTrue(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ad_report")).getDialog().isShowing());

        // The activity is destroyed and restored, as on a rotation. The fragment manager brings
        // the dialogs back without what their setters gave them.
        controller.recreate();
        TestApp.idle();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        assertNull(fragments.findFragmentByTag("rewarded_ad"));
        assertNull(fragments.findFragmentByTag("ad_report"));
        // The station screen still comes up after the dialogs close themselves.
        TestApp.waitForText(controller.get(), "On air");
    }
}
