/*
 * Carries a rewarded ad view together with the restricted stream it belongs to, so a listener can
 * show the ad and then play that stream. The ad view is fixed at construction, while the stream
 * can be replaced.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import com.fenvitor.player.library.managers.ads.AdvertisingView;
import com.fenvitor.playerlibrary.model.Stream;

public class RewardedAdEvent {
    private AdvertisingView advertisingRewardedView;
    private Stream restrictedStream;

    public AdvertisingView getAdvertisingRewardedView() {
        return this.advertisingRewardedView;
    }

    public RewardedAdEvent(AdvertisingView advertisingRewardedView, Stream stream) {
        this.advertisingRewardedView = advertisingRewardedView;
        setRestrictedStream(stream);
    }

    public Stream getRestrictedStream() {
        return this.restrictedStream;
    }

    public void setRestrictedStream(Stream restrictedStream) {
        this.restrictedStream = restrictedStream;
    }
}
