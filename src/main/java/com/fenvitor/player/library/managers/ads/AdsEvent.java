package com.fenvitor.player.library.managers.ads;

/**
 * What the player screen must do for the ads.
 */
public class AdsEvent {

    /**
     * The type is all an event carries; the screen decides from it alone.
     */
    public enum Type {
        CHANGE_STREAM, SHOW_INLINE_VIDEO, SHOW_INLINE_AUDIO, SHOW_COMPANION_AD, HIDE_INLINE_VIDEO, HIDE_PLAYER_ADS
    }

    private final Type type;

    public AdsEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
