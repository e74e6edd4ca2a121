/*
 * Controls the ads on the player screen: the player or companion ad in ads_container, the bottom
 * banner, and locking the playback controls while an inline video ad runs. The constructor looks
 * up the views, sizes the bottom banner, and subscribes to the AdsManager entry events and the
 * UpdateAdStateBus. Four flags are shared between those handlers, the ad listeners, and the
 * showPlayerAds, hidePlayerAds and hideBottomBanner calls made by PlayerView. The helper must be
 * built after the player view exists. After clean, no method that reads playerView may be called.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.ads.UpdateAdStateBus;
import com.fenvitor.playerlibrary.model.AerServBannerConfig;
import com.fenvitor.playerlibrary.model.Event;

import rx.Subscription;

public class PlayerViewAdUtils {
    private static final String TAG = "PlayerViewAdUtils";
    private Subscription subscription;
    private Subscription updateAdsStateSubscription;
    /**
     * True while a player or companion ad is considered on screen; it stops showPlayerAds from
     * rendering a second ad on repeated calls.
     */
    private boolean isAdVisible = false;

    private PlayerView playerView;

    private String playerAdViewId;
    private SeekBarCompat seekBar;
    private ImageView playBtn;
    private RelativeLayout adsContainer;
    private RelativeLayout playerBottomBanner;
    private TextView adsLabel;
    private TextView playerBottomBannerLabel;
    private ImageView adsClose;
    private View backwardBtn;
    private ImageView shareBtn;
    private View forwardBtn;
    private View mainContentHolder;
    private View playerBottomBannerView;

    /**
     * Set by the player ad listener; it decides whether the ad replaces the main content.
     */
    private boolean isPlayerBannerLoaded = false;
    private boolean isPlayerBottomBannerLoaded = false;
    /**
     * True between SHOW_INLINE_VIDEO and HIDE_INLINE_VIDEO; while set, showPlayerAds and
     * hidePlayerAds return without changing anything.
     */
    private boolean isVideoAdVisible = false;

    PlayerViewAdUtils(PlayerView playerView) {

        this.playerView = playerView;

        seekBar = playerView.getView().findViewById(R.id.video_progress);
        mainContentHolder = playerView.getView().findViewById(R.id.main_content);
        RelativeLayout videoFrame =  playerView.getView().findViewById(R.id.video_frame);
        adsContainer = playerView.getView().findViewById(R.id.ads_container);
        adsLabel = playerView.getView().findViewById(R.id.ads_label);
        adsClose = playerView.getView().findViewById(R.id.ads_close);
        playerBottomBanner = playerView.getView().findViewById(R.id.player_banner);
        playerBottomBannerLabel = playerView.getView().findViewById(R.id.player_banner_label);
        playerBottomBannerView = playerView.getView().findViewById(R.id.player_banner_view);

        // The video frame is handed to AdsManager as its ad container; the ads_container kept here
        // is a separate view for banner ads.
        AdsManager.getInstance().setAdsContainer(videoFrame);

        View theView = playerView.getView();
        backwardBtn = theView.findViewById(R.id.backward_button);
        playBtn = theView.findViewById(R.id.play_button);
        forwardBtn = theView.findViewById(R.id.forward_button);
        shareBtn = theView.findViewById(R.id.share_button);

        // Uses the "player_ads_view" attribute if present, otherwise a per-station id built from
        // the station id.
        playerAdViewId = playerView.getUIAttributeStringValue("player_ads_view",
                "player_ad_" + playerView.getStationId());

        adsClose.setOnClickListener(v ->
                AdsManager.getInstance().triggerAdReport(playerAdViewId, Event.ScreenEnum.PLAYER));

        // Runs before the subscriptions, so the banner area is already sized or collapsed when the
        // first event arrives.
        handleFloatingPlayerBottomBanner(playerView);

        subscription = AdsManager.getInstance().subscribeToEntryEvents(adsEvent -> {

            Log.d(TAG, "AdsEvent:" + adsEvent.getType().name());
            // CHANGE_STREAM breaks out to the unlockUi call after the switch, as does any unlisted
            // event type. Every other listed case returns early and manages the lock itself.
            switch (adsEvent.getType()) {
                case CHANGE_STREAM:
                    // For a non-video, non-CTL stream, ads are shown only when the panel is open
                    // and no ad is up yet. Video and CTL streams get their ads hidden.
                    if (!Util.isVideo(playerView.getCurrentStream())
                            && !Util.isCTLStream(playerView.getCurrentStream())) {
                        if (playerView.isOpened() && !isAdVisible) {
                            showPlayerAds();
                        }
                    } else {
                        hidePlayerAds();
                    }
                    break;
                case SHOW_INLINE_VIDEO:
                    // Disable player until the video ad is finished
                    lockUi();
                    setAdsContainerAndLabelVisibility(false);
                    // The flag is set after the container is hidden, so later show or hide calls
                    // leave the video ad's state alone.
                    isVideoAdVisible = true;
                    playerView.getVideoUtil().showVideoPlayer();
                    return;
                case SHOW_INLINE_AUDIO:
                    hidePlayerAds();
                    return;
                case SHOW_COMPANION_AD:
                    showCompanionAd();
                    return;
                case HIDE_INLINE_VIDEO:
                    // Cleared first so that hideCompanionAd, which calls showPlayerAds, and
                    // hidePlayerAds are no longer blocked by the video ad guard.
                    isVideoAdVisible = false;
                    if (adsContainer.getVisibility() == View.VISIBLE) {
                        // hide ad if it is visible
                        hideCompanionAd();
                    }

                    // The video player is kept open when the entry now playing is itself a video,
                    // and closed otherwise.
                    if (!Util.isVideo(PlayerManager.getInstance().getLastEvent().getEntry()))
                        playerView.getVideoUtil().hideVideoPlayer();

                    unlockUi();
                    return;
                case HIDE_PLAYER_ADS:
                    hidePlayerAds();
                    return;
            }
            //enable player
            unlockUi();
        });

        updateAdsStateSubscription = UpdateAdStateBus.getInstance().observe().subscribe( updateEvent -> {

            Log.d(TAG, "update ads state: " + updateEvent.getAction());

            // Pause and resume actions reach both banner containers only while the panel is open;
            // other actions are ignored.
            if (playerView.isOpened()) {
                if (updateEvent.isActionPause()) {
                    AdsManager.getInstance().pauseBannersForParent(adsContainer);
                    AdsManager.getInstance().pauseBannersForParent(playerBottomBanner);
                } else  if (updateEvent.isActionPlay()) {
                    AdsManager.getInstance().resumeBannersForParent(adsContainer);
                    AdsManager.getInstance().resumeBannersForParent(playerBottomBanner);
                }

            }

        }, e -> Log.e(TAG, "Could not handle upated ad state bus", e));

    }

    private void handleFloatingPlayerBottomBanner(PlayerView playerView) {

        // Starts from an empty, zero-height, label-less banner, so an ads-free user or a hidden
        // banner leaves no gap.
        playerBottomBanner.removeAllViews();
        playerBottomBannerView.getLayoutParams().height = 0;
        playerBottomBanner.getLayoutParams().height = 0;
        playerBottomBannerLabel.setVisibility(View.GONE);

        if (!PlayBillingManager.getInstance().isAdsFree()
                && !playerView.getHideBanner()) {

            // Holds a dimension resource id, not pixels; it is turned into pixels by
            // getDimensionPixelSize below.
            int adLayoutHeight;
            if (playerView.getContext().getResources().getBoolean(R.bool.show_advertisement_bottom_banner)) {
                adLayoutHeight = R.dimen.an_container_banner_ad_height;
            } else {
                adLayoutHeight = R.dimen.an_banner_ad_height;
            }

            // The outer view takes the container height when the bottom-banner flag resource is
            // true, otherwise the plain banner height. The inner banner always takes the banner
            // height.
            playerBottomBannerView.getLayoutParams().height = playerView.getContext().getResources().getDimensionPixelSize(adLayoutHeight);
            playerBottomBanner.getLayoutParams().height = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_ad_height);
        }
    }

    private void lockUi() {
        // Controls are disabled and dimmed to half opacity; unlockUi restores full opacity and
        // clickability for the same five views.
        seekBar.setEnabled(false);
        backwardBtn.setClickable(false);
        backwardBtn.setAlpha(0.5f);
        playBtn.setAlpha(0.5f);
        playBtn.setClickable(false);
        forwardBtn.setClickable(false);
        forwardBtn.setAlpha(0.5f);
        shareBtn.setClickable(false);
        shareBtn.setAlpha(0.5f);
    }

    private void unlockUi() {
        seekBar.setEnabled(true);
        backwardBtn.setClickable(true);
        backwardBtn.setAlpha(1f);
        playBtn.setClickable(true);
        playBtn.setAlpha(1f);
        forwardBtn.setClickable(true);
        forwardBtn.setAlpha(1f);
        shareBtn.setClickable(true);
        shareBtn.setAlpha(1f);
    }

    public void clean() {

        if (subscription != null)  {
            subscription.unsubscribe();
            subscription = null;
        }

        if (updateAdsStateSubscription != null)  {
            updateAdsStateSubscription.unsubscribe();
            updateAdsStateSubscription = null;
        }

        // playerView is nulled, so a delayed AerServ load that fires later skips its work. The ad
        // views are emptied so that no banner stays attached.
        playerView = null;
        adsContainer.removeAllViews();
        playerBottomBanner.removeAllViews();
    }


    private void showCompanionAd() {
        Log.d(TAG, "showCompanionAd");
        // An ads-free user gets the container hidden instead of the companion ad.
        if (PlayBillingManager.getInstance().isAdsFree()) {
            removePlayerAds();
            return;
        }
        isAdVisible = true;
        setAdsContainerAndLabelVisibility(true);
    }

    private void hideCompanionAd() {
        Log.d(TAG, "hideCompanionAd");

        // The flag is cleared before showPlayerAds so that the regular player ad is rendered again
        // in place of the companion.
        isAdVisible = false;

        removePlayerAds();
        showPlayerAds();
    }

    void showPlayerAds() {

        Log.d(TAG, "showPlayerAds");
        // Nothing changes while the app is in the background, so the bottom banner and player ad
        // stay as they were.
        if (!AppStateManager.getInstance().isAppVisibile()) {
            Log.d(TAG, "App is not visibile.... no ad to be shown...");
            return;
        }

        // YouTube streams get the bottom banner paused and hidden; other streams have it resumed
        // or loaded.
        if (!Util.isYouTube(playerView.getCurrentStream()))
            resumeBottomBanner();
        else
            hideBottomBanner();

        setMainContentHolderVisibility();

        if (!PlayBillingManager.getInstance().isAdsFree() && AdsManager.getInstance().hasPlayerAds(playerAdViewId)) {

            // A running video ad owns the player area, so player ads are left untouched until
            // HIDE_INLINE_VIDEO.
            if (isVideoAdVisible) {
                return;
            }

            if (Util.isVideo(playerView.getCurrentStream()) || Util.isCTLStream(playerView.getCurrentStream())) {
                hidePlayerAds();
            } else {
                resumePlayerAds();
                // Rendering happens only when no ad is up; otherwise the existing banner was just
                // resumed above.
                if (!isAdVisible) {
                    Log.d(TAG, "renderAdsInPlayer");
                    AdsManager.getInstance().renderAdsInPlayer(adsContainer,
                            adsLabel, adsClose,
                            playerAdViewId,
                            new AdsManager.AdsListener() {
                                @Override
                                public void onAdLoaded() {
                                    Log.d(TAG, "playerads onAdLoaded");

                                    // A loaded ad marks itself visible and replaces the main
                                    // content; a failed load shows the main content again.
                                    isAdVisible = true;
                                    isPlayerBannerLoaded = true;
                                    setMainContentHolderVisibility();
                                }

                                @Override
                                public void onAdFailedToLoad(String errorMsg) {
                                    Log.d(TAG, "playerads onAdFailedToLoad");

                                    isAdVisible = false;
                                    isPlayerBannerLoaded = false;
                                    setMainContentHolderVisibility();
                                }
                            });
                }
            }
        } else {
            // No player ads configured, or an ads-free user, means the container is paused and
            // hidden.
            removePlayerAds();
        }
    }

    private void setMainContentHolderVisibility() {

        Log.d(TAG, "setMainContentHolderVisibility: " + isPlayerBannerLoaded);

        // For a video stream, ads are hidden and the main content is made INVISIBLE, keeping its
        // space, because the video player covers that area.
        if (playerView!=null && Util.isVideo(playerView.getCurrentStream())) {
            hidePlayerAds();
            mainContentHolder.setVisibility(View.INVISIBLE);
            setAdsContainerAndLabelVisibility(false);
            return;
        }

        // A loaded banner takes the main content's place; otherwise the main content is shown and
        // the container's visibility is left as it is.
        if (isPlayerBannerLoaded) {
            mainContentHolder.setVisibility(View.INVISIBLE);
            setAdsContainerAndLabelVisibility(true);
        } else {
            mainContentHolder.setVisibility(View.VISIBLE);
        }
    }

    private void removePlayerAds() {
        // Banners are paused, not destroyed, so resumePlayerAds can bring the same ad back.
        AdsManager.getInstance().pauseBannersForParent(adsContainer);
        setAdsContainerAndLabelVisibility(false);
    }

    void hidePlayerAds() {

        if (isVideoAdVisible) {
            return;
        }

        Log.d(TAG, "hidePlayerAds");
        isAdVisible = false;
        // Main content is shown again only for non-video streams, where the video player does not
        // cover it.
        if (!Util.isVideo(playerView.getCurrentStream())) {
            mainContentHolder.setVisibility(View.VISIBLE);
        }
        removePlayerAds();
    }

    void hideBottomBanner() {
        // Acts only when a bottom banner could be shown at all, matching the conditions in
        // resumeBottomBanner.
        if (!PlayBillingManager.getInstance().isAdsFree()
                && !playerView.getHideBanner()) {

            AdsManager.getInstance().pauseBannersForParent(playerBottomBanner);
            playerBottomBanner.setVisibility(View.GONE);
            playerBottomBannerLabel.setVisibility(View.GONE);
        }
    }

    private void resumePlayerAds() {
        AdsManager.getInstance().resumeBannersForParent(adsContainer);
    }

    private void setAdsContainerAndLabelVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden container, label and close button take no
        // layout space.
        int vis = visible?View.VISIBLE:View.GONE;
        adsContainer.setVisibility(vis);
        Log.d(TAG, "Aerserv setAdsContainerVisiblity:" + visible);
        adsLabel.setVisibility(vis);
        adsClose.setVisibility(vis);
    }

    private void resumeBottomBanner() {

        if (!PlayBillingManager.getInstance().isAdsFree()
                && !playerView.getHideBanner()) {
            playerBottomBanner.setVisibility(View.VISIBLE);
            // The label is shown only after a bottom banner load has succeeded with text enabled.
            if (isPlayerBottomBannerLoaded) {
                playerBottomBannerLabel.setVisibility(View.VISIBLE);
            } else {
                playerBottomBannerLabel.setVisibility(View.GONE);
            }

            // An empty container means no banner has loaded yet; one with children is resumed
            // instead of loaded again.
            if (playerBottomBanner.getChildCount() == 0) {

                if (AdsManager.getInstance().getBannerAdConfig() != null
                    && AdsManager.getInstance().getBannerAdConfig() instanceof AerServBannerConfig) {
                    // AerServ banners are loaded with a delay,
                    // only if the app is visible and the player is still open

                    new Handler().postDelayed(() -> {

                        if (AppStateManager.getInstance().isAppVisibile()
                                && (playerView != null && playerView.isOpened())) {
                            loadBottomBanner();
                        }
                    }, 20000L);

                } else {

                        loadBottomBanner();
                    }

            } else {
                // resume existing ad
                AdsManager.getInstance().resumeBannersForParent(playerBottomBanner);
            }
        }
    }

    private void loadBottomBanner() {

        // When the flag resource is false, no label is passed to AdsManager and the loaded flag is
        // never set, so the label stays hidden.
        final boolean showText = playerView.getContext().getResources().getBoolean(R.bool.show_advertisement_bottom_banner);

        AdsManager.getInstance().loadBottomBanner(playerBottomBanner,
                    showText ? playerBottomBannerLabel : null,
                    new AdsManager.AdsListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            if (showText) {
                                isPlayerBottomBannerLoaded = true;
                                playerBottomBannerLabel.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(String message) {
                            if (showText) {
                                isPlayerBottomBannerLoaded = false;
                                playerBottomBannerLabel.setVisibility(View.GONE);
                            }
                        }
                    });
    }
}
