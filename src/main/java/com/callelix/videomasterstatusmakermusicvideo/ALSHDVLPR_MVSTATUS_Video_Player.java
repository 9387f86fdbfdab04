/*
 * Plays one video in a screen built in code, with no layout file: a VideoView centred at its
 * content size, system playback controls anchored to it, and playback started as soon as the
 * activity is created.
 */
package com.callelix.videomasterstatusmakermusicvideo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the file named by the extra "videourl".
 */
public class ALSHDVLPR_MVSTATUS_Video_Player extends Activity {
    /**
     * Kept package-visible; ChromaFlowTest reads the set video path through it.
     */
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(getIntent().getStringExtra("videourl"));
        videoView.start();
    }
}
