/*
 * Builds an AdMob banner view from the configured unit and size, then attaches a listener that
 * passes load, failure, click and impression events to the external listener and the tracking
 * methods. It then starts the load and adds the view to the parent container. getAdmobBuilder
 * assembles the request from test-device settings, keywords and stored GDPR consent. Each created
 * view is appended to the shared banners list only as a weak reference.
 */
package com.fenvitor.player.library.managers.ads;

import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.AdmobBannerConfig;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.List;

class AdmobBannerView extends AdvertisingBannerView
{
	AdmobBannerView(AppCompatActivity activityContext, AdvertisingConfig advertisingConfig, ViewGroup parentContainer, TextView adLabel, ImageView adClose, AdsManager.AdsListener listenerExternal, List<WeakReference<Object>> banners)
	{
		super(activityContext,advertisingConfig,parentContainer,adLabel,adClose, listenerExternal, banners);
	}

	@Override
	public void displayBanner()
	{
		final String bannerInfo = "id: "  +adConfig.getId() + "/unitId:" + adConfig.getAdUnit();
		Log.d(TAG, "Start building admob banner with " + bannerInfo);
		final AdView advertView = new AdView(parentContainer.getContext());
		advertView.setAdUnitId(adConfig.getAdUnit());

		// Defaults to BANNER; a null config size keeps that format and leaves bannerWidthDimension
		// unchanged.
		AdSize bannerSize = AdSize.BANNER;
		AdmobBannerConfig admobBannerConfig = (AdmobBannerConfig)adConfig;
		if (admobBannerConfig.getSize() != null){
			// Config sizes map to AdMob formats as SMALL to BANNER, MEDIUM to LARGE_BANNER and
			// LARGE to MEDIUM_RECTANGLE, each paired with a width resource.
			switch (admobBannerConfig.getSize()){
				case SMALL:
					bannerSize = AdSize.BANNER;
					bannerWidthDimension = R.dimen.an_banner_small_width;
					break;
				case MEDIUM:
					bannerSize = AdSize.LARGE_BANNER;
					bannerWidthDimension = R.dimen.an_banner_large_width;
					break;
				case LARGE:
					bannerSize = AdSize.MEDIUM_RECTANGLE;
					bannerWidthDimension = R.dimen.an_banner_medium_width;
					break;
			}
		}

		advertView.setAdSize(bannerSize);
		// Set before the listener exists so onAdLoaded can use this view's hash code for the tag
		// request, falling back to -1 only if adBanner is null by then.
		adBanner = advertView;
		advertView.setAdListener(new AdListener() {

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				Log.d(TAG,"Banner-Admob-LEFT APPLICATION ->" + bannerInfo);
				// Leaving the app goes through trackBannerClick, the same path as onAdClicked.
				trackBannerClick();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				Log.d(TAG,"Banner Admob-CLOSED->"+bannerInfo);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				Log.e(TAG,"Banner Admob ->" + bannerInfo + " FAILED TO LOAD with reason"+errorCode);

				// The external listener hears of the failure first, then the banner is hidden and
				// the error code is tracked as a string.
				if (listener != null){
					listener.onAdFailedToLoad(String.valueOf(errorCode));
				}
				markBannerInvisible();
				trackBannerFailed(String.valueOf(errorCode));
			}

			@Override
			public void onAdClicked() {
				super.onAdClicked();
				Log.d(TAG,"Banner Admob-ADD CLICK->" + bannerInfo);
				trackBannerClick();
			}

			@Override
			public void onAdImpression() {
				super.onAdImpression();
				Log.d(TAG,"Banner Admob-IMPRESSION->" + bannerInfo);
				trackBannerImpression();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.d(TAG,"Banner Admob-LOADED->" + bannerInfo);
				int hashCode = adBanner != null ? adBanner.hashCode() : -1;
				AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false, String.valueOf(hashCode));
				markBannerVisible();

				if (listener != null){
					listener.onAdLoaded();
				}
				trackBannerLoad();
			}
		});

		AdRequest adRequest = getAdmobBuilder(adConfig).build();
		// A throwing loadAd is only logged; the view is still added to the container and the
		// banners list below.
		try
		{
			advertView.loadAd(adRequest);
		}
		catch (Exception ex)
		{
			Log.e(TAG,"Could not setupLoad admob banner->" + bannerInfo);
		}
		// Added at full width and wrapped height even if loading later fails, in which case
		// onAdFailedToLoad hides it rather than removing it.
		parentContainer.addView(advertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		banners.add(new WeakReference<Object>(advertView));
	}

	/**
	 * The fixed test device is added on every build, before the per-device, keyword and consent
	 * settings below.
	 */
	private AdRequest.Builder getAdmobBuilder(AdvertisingConfig adConfig)
	{
		AdRequest.Builder admobBuilder = new AdRequest.Builder()
				.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER");

		// builds not meant for the store also register the current device as a test device
		boolean isNotOnStoreBuild = !parentContainer.getContext().getResources().getBoolean(R.bool.cfg_is_on_store);
		String id = Settings.Secure.getString(parentContainer.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		// The upper-case MD5 of ANDROID_ID is the form AdMob uses for test device ids; it is
		// computed on every call, though it is added only when isNotOnStoreBuild is true.
		String code = Util.md5(id).toUpperCase();

		if (isNotOnStoreBuild)
			admobBuilder = admobBuilder.addTestDevice(code);

		if (adConfig.getKeywords() != null && adConfig.getKeywords().size() > 0)
		{
			for (String k : adConfig.getKeywords())
			{
				admobBuilder.addKeyword(k);
			}
		}

		// A null consent value sends no extras, true sends npa=0, and false sends npa=1, which
		// AdMob reads as a request for non-personalized ads.
		if (ApplicationManager.getInstance().isGdprUserConsent() != null)
		{
			Bundle extras = new Bundle();
			extras.putString("npa", ApplicationManager.getInstance().isGdprUserConsent() ? "0" : "1");
			admobBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}
		return admobBuilder;
	}


}
