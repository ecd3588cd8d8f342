// Stand-in for the YouTube Android Player API (not served by any registry here): a player that
// plays nothing; it remembers the cued video id and shows it in its fragment's TextView.
package com.google.android.youtube.player;

public class SimpleYouTubePlayer implements YouTubePlayer {
    private final YouTubePlayerFragment fragment;
    private String cuedVideoId;

    SimpleYouTubePlayer(YouTubePlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void cueVideo(String videoId) {
        cuedVideoId = videoId;
        fragment.showCuedVideo(videoId);
    }

    /** The last id passed to cueVideo, or null if none. */
    public String getCuedVideoId() {
        return cuedVideoId;
    }
}
