/*
 * Keeps one shared VideoEditPlayerInfo in a static field: setEditInfo copies a given state into
 * it, creating it on first use, while copyEditInfo hands out a separate copy.
 */
package com.dravelor.recorder.editstate;

public class EditInfoHolder {
    private static VideoEditPlayerInfo editInfo;

    private static void ensureInstance(){
        if (null == editInfo){
            editInfo = new VideoEditPlayerInfo();
        }
    }

    /**
     * If nothing was set yet or it was cleared, copyFrom(null) returns at once, so the result is a
     * fresh state holding only its default canvas part.
     */
    public static VideoEditPlayerInfo copyEditInfo() {
        VideoEditPlayerInfo info = new VideoEditPlayerInfo();
        info.copyFrom(editInfo);
        return info;
    }

    public static void setEditInfo(VideoEditPlayerInfo editInfo) {
        ensureInstance();
        EditInfoHolder.editInfo.copyFrom(editInfo);
    }

    public static VideoEditPlayerInfo getEditInfo(){
        return editInfo;
    }

    public static void clearEditInfo(){
        editInfo = null;
    }

}
