// Stand-in for the YouTube Android Player API, which no registry serves: the outcome of
// initialising a player.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    INTERNAL_ERROR,
    SERVICE_MISSING
}
