/*
 * Plays a video from the URL passed in the "teaser_url" extra in a full-screen `VideoView` with
 * standard media controls. Setup or playback errors are caught and logged, and the activity stays
 * open.
 */
package com.brineno.app.charge.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.brineno.app.charge.G;

import ir.farasan.app.R;

import app.dortaro.AppLog;

public class PlayTeaserActivity extends Activity {

    private VideoView videoView;
    private MediaController mediaController;
    private String teaserUrl;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_teaser);

        Bundle extras = getIntent().getExtras();
        // Without extras `teaserUrl` stays null and is still passed to `playTeaser`.
        if (extras != null) {
            teaserUrl = extras.getString("teaser_url");
        }

        videoView = (VideoView) findViewById(R.id.videoView);
        playTeaser(teaserUrl);
    }

    public void playTeaser(String url) {

        AppLog.logMessage("MOVIE", "teaser url: " + url, G.debugLogging);

        // Any exception from parsing, attaching or starting is caught; a shown progress dialog is
        // dismissed and the error goes to stdout and `AppLog`.
        try {
            mediaController = new MediaController(PlayTeaserActivity.this);
            Uri video = Uri.parse(url);
            // The controller is anchored to the video view so its controls are positioned over it.
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);
            videoView.start();

        } catch (Exception e) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            System.out.println("Video Play Error :" + e.getMessage());
            AppLog.logException("MOVIE", "exception", e, G.debugLogging);
        }
    }
}
