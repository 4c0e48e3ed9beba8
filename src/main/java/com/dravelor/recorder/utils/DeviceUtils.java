/*
 * Two static checks that take the application context from AppContext and report whether the
 * microphone can be used for a recording.
 */
package com.dravelor.recorder.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.support.v4.content.ContextCompat;

import com.dravelor.recorder.app.AppContext;

/**
 * Checks made before a recording takes the microphone.
 */
public class DeviceUtils {

    /** Whether the app may not capture audio: the record-audio permission is not granted. */
    public static boolean isAudioCaptureBlocked() {
        Context context = AppContext.getAppContext();
        // A missing application context counts as blocked.
        return context == null || ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED;
    }

    /** Whether a phone or VoIP call holds the microphone. */
    public static boolean isMicrophoneBusy() {
        Context context = AppContext.getAppContext();
        // Here a missing context or AudioManager reports the microphone as free, the opposite
        // default from isAudioCaptureBlocked.
        if (context == null) {
            return false;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return false;
        }
        int mode = am.getMode();
        // Normal and ringtone modes give false; only an active call or communication session
        // counts as busy.
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }
}
