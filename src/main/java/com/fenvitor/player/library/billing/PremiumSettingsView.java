/*
 * Builds the premium settings panel. Users who are not premium see a prompt whose button opens
 * BillingActivity; premium users see the plan length and next renewal date, taken from the
 * subscription details and the stored purchase. When the user is not premium at build time, the
 * view listens on the general action bus for the "purchase_premium" action that PlayBillingManager
 * posts and switches over then. clean releases that listener, and the view relies on
 * PlayBillingManager having been initialized.
 */
package com.fenvitor.player.library.billing;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.ISOPeriodFormat;

import rx.Subscription;
import rx.functions.Action1;

public class PremiumSettingsView extends UIComponent
{
    public static final String TYPENAME = "premium_admin";
    private TextView subsRenewal;
    private TextView subsName;
    private View premiumView;
    private View purchaseView;
    private TextView goPremium;
    private TextView premiumDescription;
    /**
     * Created only when the user is not premium at build time, and released in clean.
     */
    private Subscription actionSubscription;

    public PremiumSettingsView(final AppCompatActivity context, UIComponent parentObject, FragmentManager fragmentManager, UIObject uiObjectConfiguration, UIObject customEntity)
    {
        super(context, parentObject, fragmentManager, uiObjectConfiguration, customEntity);
    }

    @Override
    protected View generateView()
    {
        View view = getLayoutInflater().inflate(R.layout.an_premium_settings, null);

        premiumView = view.findViewById(R.id.premium_view);
        purchaseView = view.findViewById(R.id.purchase_view);
        subsName = view.findViewById(R.id.subscription_name);
        subsRenewal = view.findViewById(R.id.subscription_renewal);

        goPremium = view.findViewById(R.id.go_premium);
        premiumDescription = view.findViewById(R.id.premium_description);

        View subscribeBtn = purchaseView.findViewById(R.id.subscribe_btn);
        subscribeBtn.setOnClickListener((v) ->
        {
            // Open the billing screen on button tap
            Intent intent = new Intent(getContext(), BillingActivity.class);
            getContext().startActivity(intent);
        });

        if (PlayBillingManager.getInstance().isPremiumUser())
        {
            displayPremiumView();
        }
        else
        {
            actionSubscription = GeneralActionBus.getInstance().observe()
                    .subscribe(
                            action -> {
                                // Matches any action that begins with this text, not only an exact
                                // match.
                                if (action.startsWith("purchase_premium"))
                                {
                                    // account has subscription
                                    displayPremiumView();
                                }
                            },
                            Throwable::printStackTrace);
            // The prompt is shown explicitly only in this branch; displayPremiumView hides it
            // again once a purchase arrives.
            purchaseView.setVisibility(View.VISIBLE);
        }

        goPremium.setText(StringsManager.getInstance().getString(R.string.an_paywall_header));
        premiumDescription.setText(StringsManager.getInstance().getString(R.string.an_paywall_subheader));

        return view;
    }

    private void displayPremiumView()
    {
        purchaseView.setVisibility(View.GONE);
        // The details observable replays the cached value and may emit again after a fresh query.
        // Each emission arrives on the main thread and rewrites the texts.
        PlayBillingManager.getInstance().getSubscriptionDetails().subscribe(new Action1<SkuDetails>()
        {
            @Override
            public void call(SkuDetails skuDetails)
            {
                Purchase purchase = PlayBillingManager.getInstance().getPurchaseDetails();
                // The stored purchase's first SKU is compared case-insensitively with the details'
                // SKU, and on a mismatch the premium view stays hidden.
                if (!purchase.getSkus().get(0).equalsIgnoreCase(skuDetails.getSku()))
                {
                    Log.e(TAG, "Mismatch in SKU id. Please check billing manager logic");
                    return;
                }

                // These defaults are kept if parsing or date building throws.
                String subscriptionDurationText = "30 days";
                String expiryDateText = null;
                try
                {
                    Period period = ISOPeriodFormat.standard().parsePeriod(skuDetails.getSubscriptionPeriod());
                    // A period such as "P3M" gives months 3 and the text "3 months", "P1M" gives
                    // "1 month", and "P7D" has no months and gives "7 days".
                    boolean monthlyPlan = period.getMonths() > 0;

                    if (monthlyPlan)
                    {
                        subscriptionDurationText = period.getMonths() > 1 ? period.getMonths() + " months" : period.getMonths() + " month";
                    }
                    else
                    {
                        subscriptionDurationText = period.getDays() + " days";
                    }

                    // Adds the period's day, month and millisecond fields to the purchase time.
                    // For example, a purchase on the 10th of a month with "P1M" gives the 10th of
                    // the next month.
                    Date nextBillingDate = (new DateTime(purchase.getPurchaseTime()))
                            .plusDays(period.getDays())
                            .plusMonths(period.getMonths())
                            .plusMillis(period.getMillis())
                            .toDate();


                    // Day and abbreviated month only, formatted in the device's default locale.
                    SimpleDateFormat sdfDate = new SimpleDateFormat("dd MMM");
                    expiryDateText = sdfDate.format(nextBillingDate);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                premiumView.setVisibility(View.VISIBLE);

                subsName.setText(StringsManager.getInstance().getString(R.string.an_paywall_settings_product) + " (" + subscriptionDurationText + ")");
                subsRenewal.setText(StringsManager.getInstance().getString(R.string.an_paywall_settings_renewal) + " " + expiryDateText);
            }
        }, (e) -> e.printStackTrace());

    }

    @Override
    public void clean()
    {
        if (actionSubscription != null)
        {
            // Nulled after unsubscribing so a repeated clean does nothing.
            actionSubscription.unsubscribe();
            actionSubscription = null;
        }
        super.clean();
    }

    @Override
    public String getTYPENAME()
    {
        return TYPENAME;
    }
}
