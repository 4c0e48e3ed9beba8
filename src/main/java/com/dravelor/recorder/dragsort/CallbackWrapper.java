package com.dravelor.recorder.dragsort;

import com.dravelor.recorder.touch.ItemDragHelper;

/**
 * Passes the callback to the base class and also keeps it in a field.
 */
public class CallbackWrapper extends ItemDragHelper {

    private DragSwipeCallback callback;

    public CallbackWrapper(DragSwipeCallback callback) {
        super(callback);
        this.callback = callback;
    }
}
