/*
 * A dialog-style activity that records a voice clip and plays it back, and on Done publishes the
 * recording's location in the static Utils.AudioURL_String. onClick drives a small button state
 * machine over record, stop, play and Done. All recording and playback is delegated to the
 * MediaHelper created in init. recordingUrl is filled when stop ends a recording or when
 * onActivityResult receives a returned URI, and stays empty until then.
 */
package com.telvolin.visualscheduleandstorymaker.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.telvolin.visualscheduleandstorymaker.Helper.MediaHelper;
import com.telvolin.visualscheduleandstorymaker.Helper.Utils;
import com.telvolin.visualscheduleandstorymaker.R;

public class AudioMediaActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * hasPermissions consults only the first entry of this array, and the same array is what gets
     * requested.
     */
    private static String[] PERMISSIONS = {"android.permission.RECORD_AUDIO"};
    private Button btn_done;
    private ImageButton btn_record;
    private ImageButton btn_record_play;
    private ImageButton btn_record_stop;
    private MediaHelper mediaHelper;
    /**
     * Empty means nothing is recorded yet. Play ignores an empty value, and Done copies it as is,
     * so Done before any recording publishes an empty string.
     */
    private String recordingUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Landscape is requested only below API 26. From 26 on, no orientation is requested here.
        if (currentapiVersion < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the dialog layout visible over the
        // previous screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_audio_media);
        // The screen stays awake while this activity is showing, so a long recording is not cut
        // off by the screen timing out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        init();
    }

    private void init() {
        this.btn_done = (Button) findViewById(R.id.btn_done);
        this.btn_record = (ImageButton) findViewById(R.id.btn_record);
        this.btn_record_stop = (ImageButton) findViewById(R.id.btn_record_stop);
        this.btn_record_play = (ImageButton) findViewById(R.id.btn_record_play);
        ImageButton imgCross = (ImageButton) findViewById(R.id.btn_cross);
        if (this.btn_done != null) {
            this.btn_done.setOnClickListener(this);
        }
        if (this.btn_record != null) {
            this.btn_record.setOnClickListener(this);
        }
        if (this.btn_record_stop != null) {
            this.btn_record_stop.setOnClickListener(this);
        }
        if (this.btn_record_play != null) {
            this.btn_record_play.setOnClickListener(this);
        }
        if (imgCross != null) {
            imgCross.setOnClickListener(this);
        }
        // There is one helper per activity instance, and every record, play and stop call in
        // onClick goes through it.
        this.mediaHelper = new MediaHelper(this, "AudioMediaActivity");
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
                // Done sets no result intent. The recording reaches the rest of the app only
                // through this static field.
                Utils.AudioURL_String = this.recordingUrl;
                finish();
                return;
            case R.id.btn_record:
                // Without the grant, it only requests the permission under code 1 and returns.
                // This class handles no permission result, so the user taps record again after
                // granting.
                if (!hasPermissions(this, "android.permission.RECORD_AUDIO")) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
                    return;
                }
                // While recording, stop is the only visible control.
                this.btn_record.setVisibility(View.INVISIBLE);
                this.btn_record_play.setVisibility(View.INVISIBLE);
                this.btn_record_stop.setVisibility(View.VISIBLE);
                this.btn_done.setVisibility(View.INVISIBLE);
                this.mediaHelper.recordingStart();
                return;
            case R.id.btn_record_play:
                this.btn_record.setVisibility(View.INVISIBLE);
                this.btn_record_play.setVisibility(View.INVISIBLE);
                this.btn_record_stop.setVisibility(View.VISIBLE);
                this.btn_done.setVisibility(View.INVISIBLE);
                // With no recording yet, play still switches to the stop-only layout but starts
                // nothing.
                if (!this.recordingUrl.equals("")) {
                    this.mediaHelper.AudioPlay(this.recordingUrl);
                    return;
                }
                return;
            case R.id.btn_record_stop:
                this.btn_record.setVisibility(View.INVISIBLE);
                this.btn_record_play.setVisibility(View.VISIBLE);
                this.btn_record_stop.setVisibility(View.INVISIBLE);
                this.btn_done.setVisibility(View.VISIBLE);
                // The stop button serves both modes. It ends playback if audio is playing;
                // otherwise it ends the recording and keeps the path that recordingStop returns.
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
     * Restores the idle layout, with record and Done shown and play and stop hidden. It is public
     * for callers outside this class.
     */
    public void stopPlayingRecording() {
        this.btn_record.setVisibility(View.VISIBLE);
        this.btn_done.setVisibility(View.VISIBLE);
        this.btn_record_play.setVisibility(View.INVISIBLE);
        this.btn_record_stop.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns true below API 23, or when context or permissions is null. Otherwise the answer is
     * for PERMISSIONS[0] only, whatever names are passed in.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        return Build.VERSION.SDK_INT < 23 || context == null || permissions == null || ActivityCompat.checkSelfPermission(context, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned URI replaces the recording and Done becomes visible.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            this.recordingUrl = data.getData().toString();
            this.btn_done.setVisibility(View.VISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on each focus change because non-sticky immersive flags are cleared when the
        // user reveals the system bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
}
