package com.telvolin.visualscheduleandstorymaker.Model;

/**
 * Holds one audio URL string, which is empty rather than null until set.
 */
public class AudioModel {

    private String AudioURL = "";

    public String getAudioURL() {
        return AudioURL;
    }

    public void setAudioURL(String audioURL) {
        AudioURL = audioURL;
    }

}
