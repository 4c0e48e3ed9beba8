/*
 * Carries out permission-flow calls against a plain Context. With an Activity it uses the
 * activity's own result and rationale APIs. Otherwise it starts the intent in a new task and asks
 * the PackageManager for the rationale by reflection.
 */
package com.dravelor.recorder.permission2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

public class ContextPermissionRequester extends PermissionRequester {
  private Context context;

  public ContextPermissionRequester(Context context) {
    this.context = context;
  }

  @Override
  public Context getContext() {
    return context;
  }

  @Override
  public void startForResult(Intent intent, int requestCode) {
    if (context instanceof Activity) {
      ((Activity) context).startActivityForResult(intent, requestCode);
    } else {
      // A non-activity context has no task of its own, so starting an activity from it needs
      // NEW_TASK, and no result comes back to the caller.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }

  @Override
  public boolean shouldShowRationale(String permission) {
    boolean result = false;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return false;
    }

    if (context instanceof Activity) {
      result = ((Activity) context).shouldShowRequestPermissionRationale(permission);
    } else {
      PackageManager pm = context.getPackageManager();
      try {
        // Any failure in lookup or invocation is swallowed, and the answer then stays false.
        Method method = pm.getClass().getMethod("shouldShowRequestPermissionRationale", String.class);
        if (!method.isAccessible()) {
          method.setAccessible(true);
        }

        result = (Boolean) method.invoke(pm, permission);
      } catch (Exception e) {
      }
    }
    return result;
  }
}
