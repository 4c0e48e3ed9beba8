/*
 * Package-private contract for changing settings on a GlideBuilder, given the application Context.
 */
package com.dravelor.recorder.module;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

interface OptionsModule {
  void applyOptions(Context context, GlideBuilder builder);
}
