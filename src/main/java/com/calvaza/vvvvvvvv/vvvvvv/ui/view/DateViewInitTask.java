package com.calvaza.vvvvvvvv.vvvvvv.ui.view;

import android.content.Context;

/**
 * Posted by LockSimpleDateView: builds its calendar rows once the view has been measured.
 */
class DateViewInitTask implements Runnable {
    final LockSimpleDateView view;
    final Context context;

    DateViewInitTask(LockSimpleDateView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void run() {
        view.buildLayout(context);
    }
}
