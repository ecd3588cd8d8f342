// Stand-in for the YouTube Android Player API (not served by any registry here): a framework
// Fragment whose view is a TextView naming the cued video; initialize() answers later on the
// main thread, as the real service does.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {
    private TextView textView;
    private String shownText = "";
    private String developerKey;
    private SimpleYouTubePlayer player;

    public YouTubePlayerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textView = new TextView(inflater.getContext());
        textView.setText(shownText);
        return textView;
    }

    @Override
    public void onDestroyView() {
        textView = null;
        super.onDestroyView();
    }

    /**
     * Posts the answer to the main looper: onInitializationSuccess(this, player, false), or
     * onInitializationFailure(this, INVALID_APPLICATION_SIGNATURE) when the key is null or empty.
     */
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        this.developerKey = developerKey;
        final boolean valid = developerKey != null && !developerKey.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (valid) {
                if (player == null) {
                    player = new SimpleYouTubePlayer(this);
                }
                listener.onInitializationSuccess(this, player, false);
            } else {
                listener.onInitializationFailure(this,
                        YouTubeInitializationResult.INVALID_APPLICATION_SIGNATURE);
            }
        });
    }

    /** The key passed to the last initialize() call. */
    public String getDeveloperKey() {
        return developerKey;
    }

    /** The player handed out on successful initialization, or null before that. */
    public SimpleYouTubePlayer getPlayer() {
        return player;
    }

    void showCuedVideo(String videoId) {
        shownText = "Cued video: " + videoId;
        if (textView != null) {
            textView.setText(shownText);
        }
    }
}
