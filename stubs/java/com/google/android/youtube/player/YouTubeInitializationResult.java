// Stand-in for the YouTube Android Player API, which no registry serves: the outcome of
// initialising a player. The stand-in always succeeds, so no outcome is named.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
