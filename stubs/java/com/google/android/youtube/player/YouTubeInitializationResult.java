// Stand-in for the YouTube Android Player API (not served by any registry here): outcomes of
// initializing a player.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING,
    INVALID_APPLICATION_SIGNATURE,
    INTERNAL_ERROR
}
