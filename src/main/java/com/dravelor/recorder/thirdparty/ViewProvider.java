/*
 * Supplies a View through a single getter, for callers needing one.
 */
package com.dravelor.recorder.thirdparty;

import android.view.View;

public interface ViewProvider {
    View getView();
}
