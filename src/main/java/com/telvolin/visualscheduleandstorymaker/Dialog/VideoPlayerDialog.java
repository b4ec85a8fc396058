/*
 * Dialog that plays one video from a URI string as soon as it is created. It closes itself when
 * playback completes or when the cross button is tapped. The play button restarts the same video
 * from the beginning by loading the URI again. After playback starts, the window is switched to
 * immersive full-screen so the system bars are hidden.
 */
package com.telvolin.visualscheduleandstorymaker.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.telvolin.visualscheduleandstorymaker.R;

public class VideoPlayerDialog extends Dialog implements View.OnClickListener {
    private VideoView video_view;
    private String videoUrl = "";
    private Context context;

    public VideoPlayerDialog() {
        super(null);
    }

    public VideoPlayerDialog(@NonNull Context context, String videoUrl) {
        super(context);
        this.videoUrl = videoUrl;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_video_player);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        ImageButton btnPlayVideo;
        ImageButton btnCross;

        btnPlayVideo = findViewById(R.id.btn_play_video);
        btnCross = findViewById(R.id.btn_cross);

        // The play button is optional in the layout; the cross button has no null check, so the
        // layout must contain it.
        if (btnPlayVideo != null) {
            btnPlayVideo.setOnClickListener(this);
        }

        btnCross.setOnClickListener(this);

        video_view = findViewById(R.id.video_view);

        // Reaching the end of the video closes the dialog through the same path as the cross
        // button.
        video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                DismissDialog();
            }
        });

        video_view.setVideoURI(Uri.parse(videoUrl));
        video_view.start();

        // IMMERSIVE keeps the bars hidden across touches until the user swipes from an edge; the
        // LAYOUT_* flags lay content out as if the bars were absent, so it does not jump when they
        // reappear.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

    }

    /**
     * Any exception thrown by dismiss() is swallowed, so neither the completion callback nor the
     * button handler can raise one.
     */
    private void DismissDialog() {
        try {
            dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_cross:
                DismissDialog();
                break;
            case R.id.btn_play_video:
                if (video_view != null) {
                    // Setting the URI again reopens the video at position zero, so start() replays
                    // it rather than resuming.
                    video_view.setVideoURI(Uri.parse(videoUrl));
                }
                if (video_view != null) {
                    video_view.start();
                }

                break;
        }
    }
}
