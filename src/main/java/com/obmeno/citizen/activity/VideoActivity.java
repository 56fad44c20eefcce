/*
 * Plays a video chosen by the title extra in a VideoView with a media controller, showing a
 * spinner until the video reports its size. The title sets both the toolbar text and which stream
 * path is loaded. Playback is started on the view at once and again from the prepared and
 * size-changed callbacks, and the activity closes itself when playback completes.
 */
package com.obmeno.citizen.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.obmeno.sanand.R;

public class VideoActivity extends AppCompatActivity {

    private String videoTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null) {
            if (bundle.containsKey("title"))
                videoTitle = bundle.getString("title");
        }
        setupVideoPlayer();
    }

    private void setupVideoPlayer(){
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);//initialissing  ToolBar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView titleTv=(TextView)toolbar.findViewById(R.id.tvActionBarTitle);
        titleTv.setText(videoTitle);
        VideoView videoView = (VideoView)findViewById(R.id.videoView);
        String uriPath = null;
        final ProgressBar progressBar=(ProgressBar)findViewById(R.id.progressbar);



        // Only the "Marriage Certificates" title maps to a stream; for any other title uriPath
        // stays null.
        if (videoTitle.equals("Marriage Certificates"))
            uriPath = "https://media.example/videos/marriage_certificate_documentary.mp4";

        videoView.setVideoPath(uriPath);
        videoView.requestFocus();

        // The false argument leaves out the fast-forward and rewind buttons.
        MediaController mediaController = new MediaController(this,false);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.start();
        progressBar.setVisibility(View.VISIBLE);

        videoView.setOnPreparedListener(
                new MediaPlayer.OnPreparedListener() {

                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        // The spinner is hidden on the first size report, which arrives once the
                        // video has frame dimensions, rather than on prepare.
                        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                            @Override
                            public void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i1) {
                                progressBar.setVisibility(View.GONE);
                                mediaPlayer.start();
                            }
                        });
                    }
                });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Leaves the screen as soon as the video ends.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
