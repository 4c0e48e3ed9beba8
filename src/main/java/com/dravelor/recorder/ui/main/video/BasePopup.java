/*
 * Popup window base whose subclasses decide how they appear against an anchor view.
 */
package com.dravelor.recorder.ui.main.video;

import android.view.View;
import android.widget.PopupWindow;

public abstract class BasePopup extends PopupWindow {
    public abstract void show(View v);
}
