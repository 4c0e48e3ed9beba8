package com.dravelor.recorder.utils;

import android.os.Build;

public class SdkVersionUtils {

  /**
   * Whether the current Android version is Honeycomb or newer
   *
   */
  public static boolean isHoneycombOrLater() {
    // True on API 11 and above.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
  }

}
