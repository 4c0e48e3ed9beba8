// Stand-in for the maker's push message type com.umeng.umengsdk.flurry.PushMessage (not served by
// any registry). No push service exists here, so messages are only ever built locally.
package com.umeng.umengsdk.flurry;

import java.util.HashMap;
import java.util.Map;

public class PushMessage {

    public Map<String, String> extra = new HashMap<>();
    private final String messageId;

    public PushMessage(String messageId, Map<String, String> extra) {
        this.messageId = messageId;
        if (extra != null) {
            this.extra = extra;
        }
    }

    public String getMessageId() {
        return messageId;
    }
}
