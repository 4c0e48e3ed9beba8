/*
 * ItemTouchHelper built from a DragSwipeCallback, which supplies movement flags and forwards drag
 * and swipe events.
 */
package com.dravelor.recorder.dragsort;

import android.support.v7.widget.helper.ItemTouchHelper;

public class CallbackWrapper extends ItemTouchHelper {

    private DragSwipeCallback callback;

    public CallbackWrapper(DragSwipeCallback callback) {
        super(callback);
        this.callback = callback;
    }
}
