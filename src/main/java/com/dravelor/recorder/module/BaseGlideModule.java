/*
 * Abstract base that gives ComponentModule an empty registerComponents, so subclasses override
 * only the hooks they need.
 */
package com.dravelor.recorder.module;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public abstract class BaseGlideModule implements ComponentModule {
  public BaseGlideModule() {
  }

  @Override
  public void registerComponents(Context context, Glide glide, Registry registry) {
  }
}
