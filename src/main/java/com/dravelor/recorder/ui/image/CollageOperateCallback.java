/*
 * Declares the operations a collage element editor exposes: enabling actions, reporting moves,
 * transforms, selection and mode changes, and reading a color adjustment and scale.
 */
package com.dravelor.recorder.ui.image;

import com.dravelor.recorder.video.container.module.ViewConfig;

public interface CollageOperateCallback {

    void setOperationEnabled(boolean flag);

    boolean isEnabled();

    void onActionEnd();

    void onMove(float x, float y);

    void onTransform(float scale, float rotation, float dx, float dy);

    void onSelect(int index);

    void onModeChange(int mode);

    ViewConfig.ColorAdjust getElement();

    float getScale();

}
