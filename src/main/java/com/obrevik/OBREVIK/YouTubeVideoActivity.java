/*
 * Plays a YouTube video whose id comes from an intent extra, using the embedded player fragment.
 * onCreate starts player initialization and reads the id. The success callback cues the video, or
 * shows an error toast and reports when the id is empty. Initialization failure shows the same
 * toast and sends its own report.
 */
package com.obrevik.OBREVIK;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

import app.ui.AnalyticsWrapper;
import base.BaseActivity;

public class YouTubeVideoActivity extends BaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * An empty string means no id was given.
     */
    private String videoId;

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored)
    {
        // Set up the initial video, if an ID was given
        if (!wasRestored) {
            if (!videoId.isEmpty())
            {
                // cueVideo loads the video without starting playback.
                youTubePlayer.cueVideo(videoId);
            }
            else
            {
                Toast.makeText(getBaseContext(),
                    getResources().getString(R.string.error_message_loading_you_tube_video),
                    Toast.LENGTH_SHORT).show();
                AnalyticsWrapper.reportError("YouTube Error - No ID given", "not fatal", null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AnalyticsWrapper.trackScreen("YouTube Player");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_tube_video);

        Toolbar toolbar = (Toolbar) findViewById(R.id.video_filters_toolbar);
	    setActionBarToolbar(toolbar);
        getActionBarHelper().setHomeAsUpEnabled(true);

        YouTubePlayerFragment playerFragment = (YouTubePlayerFragment) getFragmentManager()
            .findFragmentById(R.id.youtube_fragment);
        // videoId is assigned below this call, and onInitializationSuccess reads it.
        playerFragment.initialize(getResources().getString(R.string.google_maps_key), this);

        // Default used when no extras arrive.
        videoId = "";

        Bundle extras = getIntent().getExtras();
        // If we have extras, then override the intial video id
        String extraNotation = "you tube activity ";
        if (extras != null) {
            // Full key is "you tube activity video id"; a missing key yields "", which leads to
            // the error toast.
            videoId = extras.getString(extraNotation + "video id", "");
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including home/up, goes back.
        onBackPressed();
        return true;
    }
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason)
    {
        // Uses the same message as the empty-id case; only the reported error text differs.
        String message = getResources().getString(R.string.error_message_loading_you_tube_video);
        Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
        AnalyticsWrapper.reportError("YouTube Error - Initialization Failed", "not fatal", null);
    }
}
