/*
 * Shows the premium subscription paywall screen, fills its texts from StringsManager and hands the
 * purchase itself to PlayBillingManager. Two Rx subscriptions opened in onCreate drive the screen:
 * one on GeneralActionBus closes the activity when a "purchase_premium" action arrives, the other
 * rewrites the button and price texts when subscription details are emitted. Cancel and purchase
 * clicks, and a finished purchase, are each reported to AnalyticsManager with the last station id.
 * onDestroy releases both subscriptions so neither can call into the activity after it is gone.
 */
package com.fenvitor.player.library.billing;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.playerlibrary.model.Event;

import org.joda.time.Period;
import org.joda.time.format.ISOPeriodFormat;

import rx.Subscription;

public class BillingActivity extends AppCompatActivity {

  private static final String TAG = BillingActivity.class.getSimpleName();

  private View cancelBtn;
  private TextView title;
  private TextView subtitle;
  private TextView priceTag;
  private TextView noadsHeader;
  private TextView noadsDescription;
  private TextView supportHeader;
  private TextView supportDescription;
  private TextView termsBtn;
  private TextView moreDetailsTxt;
  private Button purchaseBtn;

  /**
   * Both subscriptions are kept in fields only so that onDestroy can unsubscribe them.
   */
  private Subscription actionSubscription;
  private Subscription skuDetailsSubscription;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.an_billing_activity);
    AnalyticsManager.getInstance().trackScreenView(AnalyticsManager.ScreenName.premium);

    // cancel purchase button
    cancelBtn = findViewById(R.id.cancel_btn);

    // inner page objects
    title = findViewById(R.id.title);
    subtitle = findViewById(R.id.subtitle);
    priceTag = findViewById(R.id.price_tag);
    noadsHeader = findViewById(R.id.noads_header);
    noadsDescription = findViewById(R.id.noads_description);
    supportHeader = findViewById(R.id.support_header);
    supportDescription = findViewById(R.id.support_description);
    purchaseBtn = findViewById(R.id.purchase_btn);
    termsBtn = findViewById(R.id.terms_btn);
    moreDetailsTxt = findViewById(R.id.moreDetails_textView);

    // on cancel, leave the page
    cancelBtn.setOnClickListener(view -> {
      AnalyticsManager.getInstance().trackPurchaseAction(ApplicationManager.getLastStationId(), Event.NameEnum.PURCHASE_CANCEL);
      finish();
    });

    // on purchase, start the flow
    purchaseBtn.setOnClickListener(view -> {
      // The click only starts the flow; closing the screen waits for the "purchase_premium" action
      // handled below.
      AnalyticsManager.getInstance().trackPurchaseAction(ApplicationManager.getLastStationId(), Event.NameEnum.PURCHASE_PREMIUM);
      PlayBillingManager.getInstance().initSubscriptionFlow();
    });

    // wait for the purchase result
    actionSubscription = GeneralActionBus.getInstance().observe().subscribe(actionId -> {
      // Only the "purchase_premium" id is acted on; any other id is ignored, and stream errors are
      // just printed.
      switch (actionId) {
        case "purchase_premium":
          AnalyticsManager.getInstance().trackPurchaseAction(ApplicationManager.getLastStationId(), Event.NameEnum.PURCHASE_RESULT_OK);
          finish();
          break;
      }
    }, Throwable::printStackTrace);

    // wait for purchase details
    skuDetailsSubscription = PlayBillingManager.getInstance().getSubscriptionDetails().subscribe(sd -> {
      String timePeriod;
      try {
        // set the time period
        Period p = ISOPeriodFormat.standard().parsePeriod(sd.getSubscriptionPeriod());

        if (p.getMonths() > 0) {
          timePeriod = p.getMonths() > 1 ? p.getMonths() + " months" : p.getMonths() + " month";
        } else {
          timePeriod = p.getDays() + " days";
        }
      } catch (Exception e) {
        // default.. the sub takes a month, 30 days
        e.printStackTrace();
        timePeriod = "30 days";
      }

      Log.d(TAG, "got SKU details: " + sd.toString());

      // summarize everything to the button
      purchaseBtn.setText(StringsManager.getInstance().getString(R.string.an_paywall_button_text).replace("%@", timePeriod));
      // plus the %@/month for the main description
      priceTag.setText(StringsManager.getInstance().getString(R.string.an_paywall_description).replace("%@", sd.getPrice()));
    }, Throwable::printStackTrace);

    setStrings();
  }

  /**
   * Sets every label to its default template; the button and price tag show the unreplaced
   * template until subscription details arrive.
   */
  private void setStrings() {
    // set the strings from the StringsManager
    title.setText(StringsManager.getInstance().getString(R.string.an_paywall_header));
    subtitle.setText(StringsManager.getInstance().getString(R.string.an_paywall_subheader));
    priceTag.setText(StringsManager.getInstance().getString(R.string.an_paywall_description));
    noadsHeader.setText(StringsManager.getInstance().getString(R.string.an_paywall_noads_header));
    noadsDescription.setText(StringsManager.getInstance().getString(R.string.an_paywall_noads_text));
    supportHeader.setText(StringsManager.getInstance().getString(R.string.an_paywall_support_header));
    supportDescription.setText(StringsManager.getInstance().getString(R.string.an_paywall_support_text));
    purchaseBtn.setText(StringsManager.getInstance().getString(R.string.an_paywall_button_text));
    termsBtn.setText(StringsManager.getInstance().getString(R.string.an_paywall_tandc_text));
    setDetailsStrings();
  }

  /**
   * Joins up to three optional detail lines as bullets, skipping any that are null or empty; e.g.
   * with only the first and third present the text is "• first\n• third", and with none it is
   * empty.
   */
  private void setDetailsStrings() {
    StringBuilder detailsStr = new StringBuilder();
    String str = StringsManager.getInstance().getString(R.string.an_paywall_details_android_1);

    if (str != null && !str.isEmpty()) {
      detailsStr.append("• ").append(str);
    }

    str = StringsManager.getInstance().getString(R.string.an_paywall_details_android_2);

    if (str != null && !str.isEmpty()) {
      // A newline is added only when an earlier bullet exists, so the text never starts with a
      // blank line.
      if (detailsStr.length() != 0) {
        detailsStr.append("\n");
      }

      detailsStr.append("• ").append(str);
    }

    str = StringsManager.getInstance().getString(R.string.an_paywall_details_android_3);

    if (str != null && !str.isEmpty()) {
      if (detailsStr.length() != 0) {
        detailsStr.append("\n");
      }

      detailsStr.append("• ").append(str);
    }

    moreDetailsTxt.setText(detailsStr.toString());
  }

  @Override
  protected void onDestroy() {
    // Each field is nulled after unsubscribing so a repeated call does nothing.
    if (skuDetailsSubscription != null) {
      skuDetailsSubscription.unsubscribe();
      skuDetailsSubscription = null;
    }

    if (actionSubscription != null) {
      actionSubscription.unsubscribe();
      actionSubscription = null;
    }
    super.onDestroy();
  }
}
