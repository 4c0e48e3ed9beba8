/*
 * Adds an empty applyOptions to the empty component hook of BaseGlideModule and reports manifest
 * parsing as enabled, so a subclass overrides only what it changes.
 */
package com.dravelor.recorder.module;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

public abstract class ConfigurableGlideModule extends BaseGlideModule implements OptionsModule {
  public ConfigurableGlideModule() {
  }

  public boolean isManifestParsingEnabled() {
    return true;
  }

  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
  }
}
