/*
 * Accessors for a native ad's display parts (texts, star rating, icon and cover drawables, media
 * and ad-choices views) plus hooks to register and unregister a view.
 */
package com.dravelor.recorder.thirdparty;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface NativeAdInfo {
    String getTitle();

    String getDescription();

    String getIconUrl();

    String getCallToAction();

    float getStarRating();

    String getBody();

    Drawable getIconDrawable();

    Drawable getCoverDrawable();

    View getMediaView();

    void registerView(View clickView);

    void unregisterView(View view);

    View getAdChoicesView();
}
