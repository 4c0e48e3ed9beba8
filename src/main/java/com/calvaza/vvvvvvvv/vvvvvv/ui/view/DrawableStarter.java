/*
 * Runnable that calls runScheduledUpdate on the CircularProgressDrawable it was given.
 */
package com.calvaza.vvvvvvvv.vvvvvv.ui.view;

class DrawableStarter implements Runnable {
  final CircularProgressDrawable drawable;

  DrawableStarter(CircularProgressDrawable drawable) {
    this.drawable = drawable;
  }

  public void run() {
    drawable.runScheduledUpdate();
  }
}
