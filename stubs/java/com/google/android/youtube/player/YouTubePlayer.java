// Stand-in for the YouTube Android Player API (not served by any registry here): the player
// interface and its callback types.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    void cueVideo(String videoId);

    /** Marker for whatever hosts a player; YouTubePlayerFragment implements it. */
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }
}
