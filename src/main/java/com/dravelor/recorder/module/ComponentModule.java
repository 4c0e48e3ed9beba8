/*
 * Package-private contract for adding components to a Glide Registry, given the application
 * Context.
 */
package com.dravelor.recorder.module;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

interface ComponentModule {
  void registerComponents(Context context, Glide glide, Registry registry);
}
