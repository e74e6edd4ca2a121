package com.fenvitor.player.library.ui.engine.views.ads;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Carries rewarded ads that are ready and wait for the user's confirmation in
 * RewardedAdsDialogFragment.
 */
public class RewardedAdBus extends EventBus<RewardedAdEvent> {
    /**
     * Created once at class load, so publishers and subscribers always share this bus.
     */
    private static final RewardedAdBus instance = new RewardedAdBus();

    public static RewardedAdBus getInstance() {
        return instance;
    }
}
