/*
 * The private constructor means each event comes from one of the five factory methods. Its type is
 * therefore always one of the TYPE_ constants, fixed for the life of the event.
 */
package com.dravelor.recorder.event;

/**
 * Posted by a video editor after it stored its edit in EditInfoHolder; the edit hub then updates
 * its save button. The factory names the kind of edit.
 */
public class EditDoneEvent2 {

    /**
     * The factories use these codes: create() gives TYPE_EDIT, and each named factory gives its
     * own code, for example trimDone() gives TYPE_TRIM (1).
     */
    public static final int TYPE_EDIT = 0;
    public static final int TYPE_TRIM = 1;
    public static final int TYPE_REMOVE = 2;
    public static final int TYPE_ROTATE = 3;
    public static final int TYPE_SPEED = 4;

    private final int type;

    private EditDoneEvent2(int type) {
        this.type = type;
    }

    public static EditDoneEvent2 create() {
        return new EditDoneEvent2(TYPE_EDIT);
    }

    public static EditDoneEvent2 trimDone() {
        return new EditDoneEvent2(TYPE_TRIM);
    }

    public static EditDoneEvent2 removeDone() {
        return new EditDoneEvent2(TYPE_REMOVE);
    }

    public static EditDoneEvent2 rotateDone() {
        return new EditDoneEvent2(TYPE_ROTATE);
    }

    public static EditDoneEvent2 speedDone() {
        return new EditDoneEvent2(TYPE_SPEED);
    }
}
