/*
 * Static helpers that read the app's and device's state through Android system services: the
 * package version code, whether the app's process is in the foreground, whether an active network
 * is connected, and whether the install has never been updated. It also opens a URL in another
 * activity. None of the methods keeps state; each reads fresh values from the given Context or the
 * shared AppContext on every call.
 */
package com.dravelor.recorder.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.logging.GatedLogger;

import java.util.List;

public final class AppUtils {

  /**
   * Returns the versionCode as decimal text, for example 27 becomes "27", or "unknown" when the
   * package lookup throws or yields null.
   */
  public static String getVersionCode(Context context) {
    String versionCode = "unknown";
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
      if (packageInfo != null) {
        versionCode = packageInfo.versionCode + "";
      }
    } catch (Exception e) {
    }
    return versionCode;
  }

  @SuppressWarnings("deprecation")
  public static void openUrl(Context context, final String url) {
    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
    // Before Lollipop the older clear-when-task-reset flag is used; from Lollipop on the
    // new-document flag opens the viewer as a separate task entry.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    } else {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    }
    try {
      context.startActivity(intent);
    } catch (Exception e) {
      Toast toast = Toast.makeText(context, "sorry,your mobile can't be supported", Toast.LENGTH_LONG);
      toast.show();
      VdsAgent.showToast(toast);
    }

  }

  /**
   * 判断当前APP是否在前台运行
   */
  public static boolean isAppInForeground(Context context) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    String packageName = context.getPackageName();
    List<ActivityManager.RunningAppProcessInfo> appProcesses =
        activityManager.getRunningAppProcesses();
    // getRunningAppProcesses can return null, and that case counts as not in the foreground.
    if (appProcesses == null) {
      return false;
    }
    // Only the process whose name equals the package name counts, and it must have foreground
    // importance; any other process of this app is ignored.
    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
      if (appProcess.processName.equals(packageName)
          && appProcess.importance
          == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns false for a null context, a missing ConnectivityManager, no active network, or a
   * NoSuchFieldError during the lookup.
   */
  public static boolean isNetworkConnected(Context context) {
    if (context != null) {
      try {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
          NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
          if (mNetworkInfo != null) {
            return mNetworkInfo.isConnected();
          }
        }
      } catch (NoSuchFieldError e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  /**
   * The first-install and last-update times are equal until the app is updated, so true means no
   * update has happened yet. If the package lookup throws NameNotFoundException, the default true
   * is returned.
   */
  public static boolean isFreshInstall() {
    boolean isInstall = true;
    PackageManager packageManager = AppContext.getAppContext().getPackageManager();
    try {
      PackageInfo packInfo = packageManager.getPackageInfo(AppContext.getPackageName(), 0);
      long firstTime = packInfo.firstInstallTime;
      long lastTime = packInfo.lastUpdateTime;
      GatedLogger.debug("AndroidDevice", "firstInstallTime:" + firstTime);
      GatedLogger.debug("AndroidDevice", "lastUpdateTime:" + lastTime);
      if (firstTime != lastTime) {
        isInstall = false;
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return isInstall;
  }
}
