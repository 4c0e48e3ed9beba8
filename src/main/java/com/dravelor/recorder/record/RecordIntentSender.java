/*
 * A static front end for RecordService. It builds the intents that start or control a recording
 * and keeps the single int state that the service reports back through setState. The three state
 * getters all return the same field.
 */
package com.dravelor.recorder.record;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Sends the recording commands to RecordService and holds the recording state the service sets:
 * 1 = stopped, 2 = recording, 3 = paused.
 */
public class RecordIntentSender {

    /** The only record type this app has: recording is driven from the float ball. */
    private static final int RECORD_TYPE_FLOAT = 1;

    /**
     * volatile because the service writes it while other components read it, possibly on other
     * threads. It starts at 1, stopped.
     */
    private static volatile int state = 1;

    public static int getState() {
        return state;
    }

    /** The recording state under the names the notification and the pages use; see getState(). */
    public static int getRecordState() {
        return state;
    }

    public static int getRecordStatus() {
        return state;
    }

    public static void setState(int newState) {
        state = newState;
    }

    public static int getRecordType() {
        return RECORD_TYPE_FLOAT;
    }

    /**
     * Starts a recording with the screen-capture grant. The service moves itself into the
     * foreground before it takes the grant.
     */
    public static void send(Context context, Intent data, int resultCode) {
        // The two extras carry the screen-capture result intent and result code for the service to
        // read.
        Intent intent = new Intent(context, RecordService.class);
        intent.setAction("com.recorder.capture.videoeditor.gamelive.START_SCREEN_RECORDING");
        intent.putExtra("recorder_intent_data", data);
        intent.putExtra("recorder_intent_result", resultCode);
        // From API 26 on, a service started this way must call startForeground soon after
        // starting, which is why the service goes foreground first.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void sendAction(Context context, String action) {
        send(context, action);
    }

    /** Sends one of the stop / pause / resume / close actions to the service. */
    public static void send(Context context, String action) {
        // Unlike the start command, this uses startService on every API level.
        Intent intent = new Intent(context, RecordService.class);
        intent.setAction(action);
        context.startService(intent);
    }
}
