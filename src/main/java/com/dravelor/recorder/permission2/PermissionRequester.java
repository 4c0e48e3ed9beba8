/*
 * Abstracts where a permission flow gets its context, how it starts activities for results and how
 * it checks rationale.
 */
package com.dravelor.recorder.permission2;

import android.content.Context;
import android.content.Intent;

public abstract class PermissionRequester {

  public abstract Context getContext();

  public abstract void startForResult(Intent intent, int requestCode);

  public abstract boolean shouldShowRationale(String permission);

}
