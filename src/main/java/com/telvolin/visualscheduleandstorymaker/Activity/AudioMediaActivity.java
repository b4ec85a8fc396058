package com.telvolin.visualscheduleandstorymaker.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.telvolin.visualscheduleandstorymaker.Helper.MediaHelper;
import com.telvolin.visualscheduleandstorymaker.Helper.Utils;
import com.telvolin.visualscheduleandstorymaker.R;

/**
 * Screen for recording one audio clip and playing it back. Done hands the recording location to
 * Utils.AudioURL_String.
 */
public class AudioMediaActivity extends AppCompatActivity implements View.OnClickListener {
    private static String[] PERMISSIONS = {"android.permission.RECORD_AUDIO"};
    private Button btn_done;
    private ImageButton btn_record;
    private ImageButton btn_record_play;
    private ImageButton btn_record_stop;
    private MediaHelper mediaHelper;
    private String recordingUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Landscape is forced only below API 26. From 26 on the orientation is left unchanged.
        if (currentapiVersion < 26) {
            setRequestedOrientation(0);
        }
        // Must run before setContentView; window features cannot be requested after content is
        // added.
        requestWindowFeature(1);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.dialog_audio_media);
        getWindow().addFlags(128);
        init();
    }

    private void init() {
        this.btn_done = (Button) findViewById(R.id.btn_done);
        this.btn_record = (ImageButton) findViewById(R.id.btn_record);
        this.btn_record_stop = (ImageButton) findViewById(R.id.btn_record_stop);
        this.btn_record_play = (ImageButton) findViewById(R.id.btn_record_play);
        ImageButton imgCross = (ImageButton) findViewById(R.id.btn_cross);
        Button button = this.btn_done;
        if (button != null) {
            button.setOnClickListener(this);
        }
        ImageButton imageButton = this.btn_record;
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        ImageButton imageButton2 = this.btn_record_stop;
        if (imageButton2 != null) {
            imageButton2.setOnClickListener(this);
        }
        ImageButton imageButton3 = this.btn_record_play;
        if (imageButton3 != null) {
            imageButton3.setOnClickListener(this);
        }
        ImageButton imageButton4 = imgCross;
        if (imageButton4 != null) {
            imageButton4.setOnClickListener(this);
        }
        MediaHelper mediaHelper = new MediaHelper(this, "AudioMediaActivity");
        this.mediaHelper = mediaHelper;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cross:
                // A recording still running is stopped, so the microphone is let go; it is not
                // handed on.
                this.mediaHelper.recordingStop();
                finish();
                return;
            case R.id.btn_done:
                // Only Done publishes the recording. The value is empty if Stop was never pressed
                // while recording. Cross leaves AudioURL_String untouched.
                Utils.AudioURL_String = this.recordingUrl;
                finish();
                return;
            case R.id.btn_record:
                // Without the permission the tap only requests it, so the user must tap Record
                // again after granting.
                if (!hasPermissions(this, "android.permission.RECORD_AUDIO")) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
                    return;
                }
                // While recording only Stop is visible, so Done cannot publish a half-finished
                // recording.
                this.btn_record.setVisibility(4);
                this.btn_record_play.setVisibility(4);
                this.btn_record_stop.setVisibility(0);
                this.btn_done.setVisibility(4);
                this.mediaHelper.recordingStart();
                return;
            case R.id.btn_record_play:
                this.btn_record.setVisibility(4);
                this.btn_record_play.setVisibility(4);
                this.btn_record_stop.setVisibility(0);
                this.btn_done.setVisibility(4);
                // An empty recordingUrl means nothing has been recorded. The buttons still switch
                // to the playing layout.
                if (!this.recordingUrl.equals("")) {
                    this.mediaHelper.AudioPlay(this.recordingUrl);
                    return;
                }
                return;
            case R.id.btn_record_stop:
                this.btn_record.setVisibility(4);
                this.btn_record_play.setVisibility(0);
                this.btn_record_stop.setVisibility(4);
                this.btn_done.setVisibility(0);
                // Stop serves two states. If audio is playing it only stops playback. Otherwise it
                // ends recording and keeps the path MediaHelper returns.
                if (this.mediaHelper.isPlayingAudio()) {
                    this.mediaHelper.stopAudio();
                    return;
                } else {
                    this.recordingUrl = this.mediaHelper.recordingStop();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Returns the buttons to the idle layout, with Record and Done shown and Play and Stop hidden.
     */
    public void stopPlayingRecording() {
        this.btn_record.setVisibility(0);
        this.btn_done.setVisibility(0);
        this.btn_record_play.setVisibility(4);
        this.btn_record_stop.setVisibility(4);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23 permissions are granted at install, so this returns true. A null context or
        // permission list also returns true.
        return Build.VERSION.SDK_INT < 23 || context == null || permissions == null || ActivityCompat.checkSelfPermission(context, PERMISSIONS[0]) == 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is RESULT_OK. The returned URI replaces the recording and Done becomes visible.
        if (requestCode == 1 && resultCode == -1) {
            this.recordingUrl = data.getData().toString();
            this.btn_done.setVisibility(0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus change because the system can reset these visibility flags when
        // the window regains focus.
        getWindow().getDecorView().setSystemUiVisibility(3846);
    }
}
