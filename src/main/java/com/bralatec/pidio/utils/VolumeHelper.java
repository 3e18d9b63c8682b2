package com.bralatec.pidio.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

/**
 * Reads and sets the music stream volume for the player's gestures and settings dialog.
 */
public class VolumeHelper {

    private AudioManager audioManager;

    public VolumeHelper(Activity activity) {
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getStreamMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getStreamVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    // Sets the volume in stream steps and returns it as a percent of the maximum: 6 of 15 gives 40.
    public int setAudioVolume(int volume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        return getStreamVolume() * 100 / getStreamMaxVolume();
    }
}
