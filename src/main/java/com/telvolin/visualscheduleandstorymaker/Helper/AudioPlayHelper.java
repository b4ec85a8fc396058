package com.telvolin.visualscheduleandstorymaker.Helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * One shared player for the app's short sounds. Callers load a sound with SoundPlayer, then call
 * player.start().
 */
public class AudioPlayHelper {
    public static MediaPlayer player;

    /**
     * Releases the previous sound, even while it plays, and loads the raw resource into player.
     */
    public static void SoundPlayer(Context context, int rawId) {
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                Log.v("Exception", e.toString());
            }
        }
        player = MediaPlayer.create(context, rawId);
    }
}
