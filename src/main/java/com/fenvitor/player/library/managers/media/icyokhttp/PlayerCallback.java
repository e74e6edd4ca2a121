package com.fenvitor.player.library.managers.media.icyokhttp;

/**
 * Receives the metadata a stream carries while it plays, e.g. key "StreamTitle" with the title of
 * the song now on air.
 */
public interface PlayerCallback {

    /**
     * The key names the metadata field and the value is its current text.
     */
    void playerMetadata(String key, String value);
}
