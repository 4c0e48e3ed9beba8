/*
 * Maps integer event codes to string labels and groups them with static predicates: 100 to 102
 * count as app-open related, 110 and 117 are set apart, and 118 is tested alone. Two parallel
 * tables turn codes 100 through 116 into an event name and a popup name; any other code, 117 and
 * 118 included, yields the placeholder no. The tables differ for only a few codes, so a caller
 * must use the one that matches what it reports.
 */
package com.dravelor.recorder.vip;

public class EventNames {

    /**
     * True only for 100, 101 and 102; every other code falls through to false.
     */
    public static boolean isAppOpenRelated(int eventCode) {
        switch (eventCode) {
            case 100:
            case 101:
            case 102:
                return true;
        }
        return false;
    }

    public static boolean isOtherEvent(int eventCode) {
        // Everything except 100 to 102, 110 and 117 counts as other, so unmapped codes such as
        // 118, 0 or negative numbers also return true.
        return (!isAppOpenRelated(eventCode)) && eventCode != 110 && eventCode != 117;
    }

    public static boolean isNewUser(int eventCode) {
        return eventCode == 110;
    }

    public static boolean isSpecialA(int eventCode) {
        return eventCode == 117;
    }

    public static boolean isSpecialB(int eventCode) {
        // 118 is not excluded by isOtherEvent, so one code can satisfy both checks.
        return eventCode == 118;
    }

    public static String getEventName(int eventCode) {
        // Returned for any code outside 100 to 116.
        String eventName = "no";
        switch (eventCode) {
            case 100:
                eventName = "firstin";
                break;
            case 101:
                eventName = "openapp";
                break;
            case 102:
                eventName = "aftervideo";
                break;
            case 103:
                eventName = "videocut";
                break;
            case 104:
                eventName = "resolution";
                break;
            case 105:
                eventName = "adins";
                break;
            case 106:
                eventName = "adnative";
                break;
            case 107:
                eventName = "magic";
                break;
            case 108:
                eventName = "pushnotice";
                break;
            case 109:
                eventName = "localnotify";
                break;
            case 110:
                eventName = "newuser";
                break;
            case 111:
                eventName = "recordfloat";
                break;
            case 112:
                eventName = "recordnotice";
                break;
            case 113:
                eventName = "recordmain";
                break;
            case 114:
                eventName = "addmusic";
                break;
            case 115:
                eventName = "addtitle";
                break;
            case 116:
                eventName = "brush";
                break;
        }
        return eventName;
    }

    public static String getPopupName(int eventCode) {
        // Differs from getEventName only where 100 maps to openapp, 108 maps to localnotify and
        // 104 maps to popupresolution; every other mapped code has the same label in both tables.
        String popupName = "no";
        switch (eventCode) {
            case 100:
                popupName = "openapp";
                break;
            case 101:
                popupName = "openapp";
                break;
            case 102:
                popupName = "aftervideo";
                break;
            case 103:
                popupName = "videocut";
                break;
            case 104:
                popupName = "popupresolution";
                break;
            case 105:
                popupName = "adins";
                break;
            case 106:
                popupName = "adnative";
                break;
            case 107:
                popupName = "magic";
                break;
            case 108:
                popupName = "localnotify";
                break;
            case 109:
                popupName = "localnotify";
                break;
            case 110:
                popupName = "newuser";
                break;
            case 111:
                popupName = "recordfloat";
                break;
            case 112:
                popupName = "recordnotice";
                break;
            case 113:
                popupName = "recordmain";
                break;
            case 114:
                popupName = "addmusic";
                break;
            case 115:
                popupName = "addtitle";
                break;
            case 116:
                popupName = "brush";
                break;
        }
        return popupName;
    }
}
