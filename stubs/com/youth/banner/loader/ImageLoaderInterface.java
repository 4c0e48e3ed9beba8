/*
 * Stand-in for com.youth.banner's ImageLoaderInterface (Banner library, not served by the
 * registries here): makes the page view for an item and loads the item into it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface ImageLoaderInterface<T extends View> extends Serializable {
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
