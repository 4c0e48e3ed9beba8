/*
 * Deprecated interface that joins the options hook and the component hook.
 */
package com.dravelor.recorder.module;

@Deprecated
public interface LegacyGlideModule extends OptionsModule, ComponentModule {
}
