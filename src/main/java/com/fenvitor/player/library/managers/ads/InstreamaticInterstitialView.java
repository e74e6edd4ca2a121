/*
 * Presents an Instreamatic voice ad as an interstitial. setupAd builds a single Adman instance for
 * the configured site, binds a view module and a voice module, and registers this object for both
 * ad and voice events. It may also ask once per process for microphone access. Ad events, handled
 * on the UI thread, maintain a loaded flag that load and show consult: READY sets it, while NONE,
 * FAILED, SKIPPED and COMPLETED clear it, and the last two also preload the next ad. When an ad
 * starts, the shared player is paused.
 */
package com.fenvitor.player.library.managers.ads;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.managers.ads.instreamatic.DemoVoiceAdmanView;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.views.ads.RequestMicrophoneDialogFragment;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.instreamatic.adman.Adman;
import com.instreamatic.adman.AdmanRequest;
import com.instreamatic.adman.Region;
import com.instreamatic.adman.Type;
import com.instreamatic.adman.event.AdmanEvent;
import com.instreamatic.adman.voice.AdmanVoice;
import com.instreamatic.adman.voice.VoiceEvent;

class InstreamaticInterstitialView extends AdvertisingView implements AdmanEvent.Listener, VoiceEvent.Listener {

    /**
     * Written on the UI thread from ad events, and isLoaded returns it directly, so it is the only
     * readiness signal this view exposes.
     */
    private boolean isIntstreamaticLoaded = false;


    /*
     * Create an interactive voice ad based on instreamatic platform
     * */
    InstreamaticInterstitialView(AdvertisingConfig adConfig, StationAdConfig stationAdConfig, Context appContext, AppCompatActivity activityContext) {
        super(adConfig, stationAdConfig, appContext, activityContext);
    }

    private Adman adman;
    /**
     * Static, so once the dialog has been shown no other instance asks again for the life of the
     * process, even if permission is still not granted.
     */
    private static boolean askedAboutMicrophone = false;

    @Override
    public void onAdmanEvent(AdmanEvent event) {
        Log.d(TAG, "onAdmanEvent: " + event.getType().name());
        // All handling is posted to the UI thread, so flag writes and player calls happen there
        // whichever thread dispatched the event.
        activityContext.runOnUiThread(() -> {
            switch (event.getType()) {
                case READY:
                    isIntstreamaticLoaded = true;
                    break;
                case NONE:
                    isIntstreamaticLoaded = false;
                    break;
                // Pauses the shared player as soon as the ad starts playing.
                case STARTED:
                    PlayerManager.getInstance().pause();
                    break;
                case FAILED:
                    isIntstreamaticLoaded = false;
                    break;
                case SKIPPED:
                // Skipped and completed ads both clear the flag and immediately preload a
                // replacement, so a later READY can make the view showable again without another
                // load call.
                case COMPLETED:
                    isIntstreamaticLoaded = false;
                    adman.preload();
                    break;
            }
        });
    }

    @Override
    public void onVoiceEvent(VoiceEvent event) {
        // Voice events are only logged: UPDATE carries the recognised transcript and RESPONSE the
        // resolved action.
        switch (event.getType()) {
            case UPDATE:
                Log.d(TAG, "onVoiceEvent: " + event.getType().name() + " -- " + event.getTranscript());
                break;
            case RESPONSE:
                Log.d(TAG, "onVoiceEvent: " + event.getType().name() + " -- " + event.getResponse().action);
                break;
            default:
                Log.d(TAG, "onVoiceEvent: " + event.getType().name());
                break;
        }
    }

    @Override
    public String adHashCode() {
        if (adman != null)
            return String.valueOf(adman.hashCode());
        return "";
    }

    @Override
    public void setupAd() {
        // Repeated setupAd calls keep the first instance and its listeners instead of registering
        // them twice.
        if (adman == null) {
            int siteId;
            try {
                // Any parse failure, including a null or non-numeric ad unit, falls back to a
                // fixed site id, because Throwable is caught.
                siteId = Integer.parseInt(adConfig.getAdUnit());
            } catch (Throwable error) {
                siteId = 1063;// default siteId
            }

            AdmanRequest request = new AdmanRequest.Builder()
                    .setSiteId(siteId)
                    .setRegion(Region.GLOBAL)
                    .setType(Type.VOICE)
                    .build();

            adman = new Adman(activityContext, request);
            DemoVoiceAdmanView admanView = new DemoVoiceAdmanView(activityContext);
            adman.bindModule(admanView);
            AdmanVoice admanVoice = new AdmanVoice(activityContext);
            adman.bindModule(admanVoice);
            // Registered for both event types, since this object implements both listener
            // interfaces.
            adman.getDispatcher().addListener(AdmanEvent.TYPE, this);
            adman.getDispatcher().addListener(VoiceEvent.TYPE, this);
            // Runs only when the instance is first created.
            checkPermission();
        }
    }

    @Override
    public boolean isLoaded() {
        return isIntstreamaticLoaded;
    }

    @Override
    public void load() {
        // Skips the preload when an ad is already ready, so a second request is not made.
        if (adman != null && !isIntstreamaticLoaded) {
            adman.preload();
        }
    }

    @Override
    public void show() {
        // Plays only a ready ad that is not already playing, sending sendCanShow before play.
        if (adman != null && isIntstreamaticLoaded) {
            if (!adman.isPlaying()) {
                adman.sendCanShow();
                adman.play();
            }
        }
    }

    /**
     * Returns false only when it opens the dialog, which requires that the question has not been
     * asked yet, audio recording is not granted and the ads manager allows the prompt. The flag is
     * set before showing, and the dialog is made non-cancelable, so back press or an outside touch
     * cannot dismiss it.
     */
    private boolean checkPermission() {
        if (!askedAboutMicrophone
                && ContextCompat.checkSelfPermission(activityContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                && AdsManager.getInstance().shouldShowAudioPermissionDialog()) {
            askedAboutMicrophone = true;
            DialogFragment requestMicrophone = new RequestMicrophoneDialogFragment();
            requestMicrophone.setCancelable(false);
            requestMicrophone.show(activityContext.getSupportFragmentManager(), "dialog");
            return false;
        } else {// permission granted, already asked or dialog not wanted
            return true;
        }
    }

    @Override
    public boolean isInterstitial() {
        return true;
    }

    @Override
    public boolean isTriggeredByPrompt() {
        return false;
    }

}
