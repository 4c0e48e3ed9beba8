/*
 * Builds one event as a JSON object on whatever thread runs it and posts it through EventReporter.
 * All fields are fixed at construction.
 */
package com.dravelor.recorder.tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one custom event (sub type, badge and one attribute) with the device information to
 * the event server's subscription event path.
 */
final class CustomEventTask implements Runnable {

    final String subType;
    final String badge;
    final String attr;
    final String attrValue;

    CustomEventTask(String subType, String badge, String attr, String attrValue) {
        this.subType = subType;
        this.badge = badge;
        this.attr = attr;
        this.attrValue = attrValue;
    }

    @Override
    public void run() {
        JSONObject json = new JSONObject();
        // Device fields go in first, outside the try, so they are present even if a later put
        // fails.
        EventReporter.putDeviceInfo(json);
        try {
            json.put("sub_type", subType);
            json.put("badge", badge);
            json.put("attr", attr);
            json.put("attr_value", attrValue);
            EventRecorder.putExtraInfo(json);
        } catch (JSONException e) {
            // A JSON failure is only printed, and the event is still posted with the fields put so
            // far.
            e.printStackTrace();
        }
        EventReporter.postEvent(json.toString(), EventReporter.PATH_SUB);
    }
}
