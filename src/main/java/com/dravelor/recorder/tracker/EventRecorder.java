/*
 * A stateless helper for event building: it copies the five attribution values from EventReporter
 * into the JSON under fixed "saved_" keys and passes any JSON failure up to the caller.
 */
package com.dravelor.recorder.tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the stored attribution of the install (media source, channel, campaign, ad set, ad) to
 * an event.
 */
final class EventRecorder {

    static void putExtraInfo(JSONObject json) throws JSONException {
        json.put("saved_media_source", EventReporter.getMediaSource());
        json.put("saved_channel", EventReporter.getChannel());
        json.put("saved_campaign", EventReporter.getCampaign());
        json.put("saved_adset", EventReporter.getAdset());
        json.put("saved_ad", EventReporter.getAdId());
    }
}
