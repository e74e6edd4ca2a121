/*
 * Shows a premium teaser card inside the UI engine and opens BillingActivity when it is tapped.
 * prepareView binds the strings and theme colors, collapses the card to zero height when the user
 * is already premium, and subscribes to GeneralActionBus to collapse it the same way once a
 * premium purchase is announced. clean releases that subscription before the base cleanup runs.
 * The header is hidden by default and has no background or click action.
 */
package com.fenvitor.player.library.billing;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;

import rx.Subscription;

public class PaywallPreview extends Preview {

  public static final String TYPENAME = "paywall_preview";

  private Subscription actionSubscription;

  @Override
  protected int getLayoutViewId() {
    return R.layout.an_paywall_preview;
  }

  @Override
  protected int getContentViewId() {
    return 0; // this layout has no content that can show
  }

  public PaywallPreview(AppCompatActivity activity, UIComponent component, FragmentManager fragmentManager,
                        UIObject preview, UIObject previewData) {

    super(activity, component, fragmentManager, preview, previewData);
  }

  @Override
  protected int getDefaultHeaderBackground() {
    return 0;
  }

  @Override
  protected void onHeaderClicked() {
  }

  @Override
  public String getTitle() {
    // A "title" UI attribute overrides the localized default header title.
    return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_paywall_preview_header_title));
  }

  @Override
  public String getTYPENAME() {
    return TYPENAME;
  }

  @Override
  public boolean getDefaultHideHeader() {
    return true;
  }

  @Override
  protected void prepareView(View view) {
    // if you are a premium user, remove the paywall
    if (PlayBillingManager.getInstance().isPremiumUser()) {
      view.setVisibility(View.GONE);
      setHeight(0);
    }

    TextView goPremium = view.findViewById(R.id.go_premium);
    TextView description = view.findViewById(R.id.premium_description);
    ImageView ribbon = view.findViewById(R.id.ribbon);
    Button buy = view.findViewById(R.id.buy_premium_btn);

    // hide the paywall once premium is purchased
    actionSubscription = GeneralActionBus.getInstance().observe().filter(GeneralActionBus.PURCHASE_PREMIUM::equals).subscribe(actionId -> {
      view.setVisibility(View.GONE);
      setHeight(0);
    }, Throwable::printStackTrace);

    // bind the strings
    goPremium.setText(StringsManager.getInstance().getString(R.string.an_paywall_preview_title));
    description.setText(StringsManager.getInstance().getString(R.string.an_paywall_preview_noads_text));
    buy.setText(StringsManager.getInstance().getString(R.string.an_paywall_preview_button));

    // hide the main view, then set theme colors
    View mainView = view.findViewById(R.id.all);
    mainView.setVisibility(View.GONE);

    // Title color comes from "title_text_color" when set, otherwise "text_color", otherwise black.
    goPremium.setTextColor(getUIAttributeColorValue("title_text_color") == null ? getColorUIAttribute("text_color", Color.BLACK) : getUIAttributeColorValue("title_text_color"));
    description.setTextColor(getContentTextColor());
    // The ribbon is tinted with "indicator_color", falling back to the default indicator color
    // resource.
    ribbon.setColorFilter(getColorUIAttribute("indicator_color", getColor(R.color.default_indicator_color)));

    // on buy premium click
    buy.setOnClickListener((v) -> {
      // The buy button and the whole purchase_view area both start the same BillingActivity from
      // the preview's context.
      Intent intent = new Intent(getContext(), BillingActivity.class);
      getContext().startActivity(intent);
    });

    // on general click
    view.findViewById(R.id.purchase_view).setOnClickListener((v) -> {
      Intent intent = new Intent(getContext(), BillingActivity.class);
      getContext().startActivity(intent);
    });
  }

  @Override
  public void clean() {
    // Unsubscribing before super.clean stops the bus from collapsing a view after cleanup; nulling
    // makes a second call harmless.
    if (actionSubscription != null) {
      actionSubscription.unsubscribe();
      actionSubscription = null;
    }

    super.clean();
  }
}
