package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Initialises the Audience Network SDK from the app process (never from the SDK's own ads
 * process) and logs the outcome.
 */
public class AudienceNetworkInitializeHelper implements AudienceNetworkAds.InitListener {

    private static final String TAG = AudienceNetworkInitializeHelper.class.getSimpleName();

    static void initialize(Context context) {
        // The SDK can run in its own ads process; initialising is done from the app process only.
        if (!AudienceNetworkAds.isInAdsProcess(context)) {
            AudienceNetworkAds
                .buildInitSettings(context)
                .withInitListener(new AudienceNetworkInitializeHelper())
                .initialize();
        }
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        // Only logged; a failed initialisation is not retried here.
        Log.d(TAG, "Audience Network initialized: " + result.isSuccess() + " " + result.getMessage());
    }
}
