/*
 * Records microphone audio into a new .3gp file in the app's external music directory, and plays
 * audio from a path, from the last recording, or from a raw resource of the same name. One
 * recorder and one player are held in fields and replaced on each call, so recordingStart must
 * come before recordingStop, and each play call releases the previous player first. When playback
 * ends, the completion listener uses ActivityName to choose between moving a StoryScene pager to
 * the next page and telling an AudioMediaActivity to stop. The context must therefore be an
 * instance of the activity that ActivityName selects.
 */
package com.telvolin.visualscheduleandstorymaker.Helper;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.telvolin.visualscheduleandstorymaker.Activity.AudioMediaActivity;
import com.telvolin.visualscheduleandstorymaker.Screens.StoryScene;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaHelper{
    private Context context;
    private ActivityInfo info;
    private MediaRecorder myAudioRecorder;
    /**
     * Set by recordingStart once its file exists and null before that; only a play call given an
     * empty string reads it.
     */
    private String outputFile = null;
    private MediaPlayer mediaPlayer;
    private String recordingPath;
    /**
     * Set only by the two-argument constructor; the completion listeners compare it with
     * "StoryScene".
     */
    private String ActivityName;

    public MediaHelper(Context context){
        this.context=context;
    }
    public MediaHelper(Context context,String name){
        this.context=context;
        this.ActivityName=name;
    }

    // Recording audio start
    public void recordingStart(){
        try {
            myAudioRecorder = new MediaRecorder();
            myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            // createTempFile puts a generated unique part between the timestamp prefix and ".3gp",
            // so two recordings started in the same second still get different files.
            File file = File.createTempFile(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_", ".3gp", context.getExternalFilesDir(Environment.DIRECTORY_MUSIC));
            // recordingStop returns this path, and AudioPlay("") plays it.
            recordingPath = file.toString();
            outputFile = recordingPath;
            myAudioRecorder.setOutputFile(file.toString());
            // MediaRecorder needs source, format, encoder and output file set before prepare, and
            // prepare before start, or it throws IllegalStateException.
            myAudioRecorder.prepare();
            myAudioRecorder.start();
        } catch (Exception e) {
            Log.v("Recording", e.toString());
            // A recorder that failed to start is freed, and recordingStop hands on no recording.
            if (myAudioRecorder != null) {
                myAudioRecorder.release();
                myAudioRecorder = null;
            }
            recordingPath = "";
        }
    }

    //Recording audio stop
    public String recordingStop(){
        try {
            if (myAudioRecorder!=null){
                myAudioRecorder.stop();
                myAudioRecorder.release();
                // The released recorder is dropped so the field never refers to a released
                // object; recordingStart makes the next one.
                myAudioRecorder = null;
            }
        } catch (Exception e) {
            Log.v("Recording", e.toString());
            // A stop that throws, as for a very short recording, still frees the recorder.
            myAudioRecorder.release();
            myAudioRecorder = null;
        }
         return recordingPath;
    }

    public boolean isPlayingAudio(){
        boolean isChecked = false;
        try{
            // A missing player or a released one makes this throw, so the catch reports false and
            // leaves a fresh idle player in the field.
            isChecked = mediaPlayer.isPlaying();
        }catch (Exception e){
            mediaPlayer=new MediaPlayer();
            isChecked = false;
        }
        return isChecked;
    }

   // stop audio playing
    public void stopAudio(){
        try {
            if(mediaPlayer!=null){
                mediaPlayer.stop();
                mediaPlayer.release();
                // A fresh idle player replaces the released one, so a later isPlayingAudio returns
                // false from isPlaying rather than from its catch.
                mediaPlayer = new MediaPlayer();
            }
        }catch (Exception e){
            mediaPlayer = new MediaPlayer();
        }

    }

// Audio play from local Recording or manufacture
public void AudioPlay(String audiotoPlay) {
    // An earlier player is released before it is replaced, so it neither plays on nor leaks.
    if (mediaPlayer != null) {
        mediaPlayer.release();
    }
    mediaPlayer = new MediaPlayer();
    try {
        // An empty string selects the last recording, held in outputFile.
        if (audiotoPlay.equals("")){
            mediaPlayer.setDataSource(outputFile);
        }else {
            mediaPlayer.setDataSource(audiotoPlay);
        }
    } catch (Exception e) {
        e.printStackTrace();
        Log.v("Recording", e.toString());
        // After a failed setDataSource the fresh player has no source, so the prepare below throws
        // and the call falls through to the raw-resource lookup. For example, a bare name such as
        // "clap" is not a readable path, and the lookup then resolves it as R.raw.clap.
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
    }
    try {
        mediaPlayer.prepare();
    } catch (Exception e) {
        e.printStackTrace();
        Log.v("Recording", e.toString());
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();

        // When prepare fails, the name is looked up as a raw resource of the app package and
        // played through AudioPlayHelper, whose player then takes the completion listener below.
        // An id of 0 means no match, so nothing is played there.
        int mp3resourceId = context.getResources().getIdentifier(audiotoPlay, "raw", context.getPackageName());
        if (mp3resourceId != 0){
            AudioPlayHelper.SoundPlayer(context, mp3resourceId);
            AudioPlayHelper.player.start();
            mediaPlayer.release();
            mediaPlayer = AudioPlayHelper.player;
        }
    }
    mediaPlayer.start();
    // The listener is attached after start and releases the player when it finishes; the field
    // still refers to that player, so isPlayingAudio then reports false through its catch until
    // the next play call replaces it.
    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            try {
                // The context is cast to the activity that ActivityName names, so the helper must
                // be built with that activity as its context.
                if (ActivityName.equals("StoryScene")){
                    ((StoryScene)context).callbackToChangePager("next");
                }else {
                    ((AudioMediaActivity)context).stopPlayingRecording();
                }
                mp.release();
            }catch (Exception e){
                Log.v("TAG",e.toString());
            }

        }
    });
}
    // Audio play from local Recording or manufacture
    public void StoryAudioPlay(String audiotoPlay,Context context) {
        // Replaces the stored context, so the raw-resource lookup and the completion listener
        // below use the one passed in; otherwise it plays audio the same way AudioPlay does.
        this.context=context;
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            if (audiotoPlay.equals("")){
                mediaPlayer.setDataSource(outputFile);
            }else {
                mediaPlayer.setDataSource(audiotoPlay);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("Recording", e.toString());
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
        }
        try {
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("Recording", e.toString());
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();

            int mp3resourceId = this.context.getResources().getIdentifier(audiotoPlay, "raw", this.context.getPackageName());
            if (mp3resourceId != 0){
                AudioPlayHelper.SoundPlayer(this.context, mp3resourceId);
                AudioPlayHelper.player.start();
                mediaPlayer.release();
                mediaPlayer = AudioPlayHelper.player;
            }
        }
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    // The listener reads MediaHelper.this.context, so it uses whatever context the
                    // helper holds when playback ends.
                    if (ActivityName.equals("StoryScene")){
                        ((StoryScene)MediaHelper.this.context).callbackToChangePager("next");
                    }else {
                        ((AudioMediaActivity)MediaHelper.this.context).stopPlayingRecording();
                    }
                    mp.release();
                }catch (Exception e){
                    Log.v("TAG",e.toString());
                }

            }
        });
    }
}
