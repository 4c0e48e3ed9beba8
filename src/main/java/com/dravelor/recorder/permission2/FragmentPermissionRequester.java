/*
 * Routes permission-flow calls through a support Fragment, so results return to that fragment's
 * onActivityResult. Below API 23 there are no runtime permissions, and the rationale check always
 * answers false.
 */
package com.dravelor.recorder.permission2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;

public class FragmentPermissionRequester extends PermissionRequester {
  private Fragment fragment;

  public FragmentPermissionRequester(Fragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public Context getContext() {
    // This can be null while the fragment is not attached to its host.
    return fragment.getContext();
  }

  @Override
  public void startForResult(Intent intent, int requestCode) {
    fragment.startActivityForResult(intent, requestCode);
  }

  @Override
  public boolean shouldShowRationale(String permission) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return false;
    }
    return fragment.shouldShowRequestPermissionRationale(permission);
  }
}
