/*
 * Detects the device vendor and ROM from Build fields read once at class load, and checks and
 * requests the permission to draw over other apps. On API 23 and later the standard Settings calls
 * decide. On older versions the answer comes from AppOps, queried by reflection, and from
 * per-vendor rules for MIUI, Huawei and Meizu. requestOverlayPermission follows the same split: it
 * opens either the system overlay settings or a vendor security screen, with the app details page
 * as the fallback on some vendors. checkAppOpsOverlay is a separate reflective check limited to
 * API 23 and 24.
 */
package com.dravelor.recorder.utils;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.prefs.AppSettings;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class RomUtils {
    /**
     * Model names checked by isTablet; a match makes isTablet return false whatever the screen
     * size.
     */
    private static final String[] knownTabletModels = {"XM50h"};
    private static final String[] extraTabletModels = {"MediaPad X1 7.0"};
    private static final int sdkInt = Build.VERSION.SDK_INT;
    private static final String brand = Build.BRAND;
    private static final String host = Build.HOST;
    private static final String manufacturer = Build.MANUFACTURER;

    /**
     * A result of true means the permission still has to be granted.
     */
    public static boolean needsOverlayPermission(Context context) {
        boolean needed = true;
        // Below API 19 neither check here runs, and the vendor rules below decide alone.
        if (sdkInt >= 19) {
            if (Build.VERSION.SDK_INT >= 23) {
                return !Settings.canDrawOverlays(context);
            }

            // This returns true when AppOps reports the op as allowed, and then no request is
            // needed.
            if (isOverlayDisabled(context)) {
                return false;
            }
        }
        // needed starts true and turns false only when the device is not MIUI V6+ and the vendor
        // branch holds. MIUI V5 needs a non-tablet, API below 19 and the app in front; Huawei
        // needs the app in front; any other device passes unless it is Meizu. Example: a
        // non-vendor device on API 21 whose op is not allowed returns false, while Meizu and MIUI
        // V6+ return true.
        if (!(isMiui() && isMiuiV6Plus()) && (isMiui() && isMiuiV5()
                ? !isTablet(context) && sdkInt < 19 && isAppInForeground(context)
                : isHuawei() ? isAppInForeground(context) : !isMeizu())) {
            needed = false;
        }
        return needed;
    }

    public static void requestOverlayPermission(Context context) {
        // The API 23 test comes first, so vendor screens serve only older versions. Oppo, Vivo and
        // other devices below 23 get nothing opened.
        if (Build.VERSION.SDK_INT >= 23) {
            openOverlaySettings(context);
        } else if (isMiui()) {
            openMiuiPermissionEditor(context);
        } else if (isHuawei()) {
            openHuaweiPermissionManager(context);
        } else if (isMeizu()) {
            openMeizuSecurityCenter(context);
        }
    }

    private static void openOverlaySettings(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName()));
                // NEW_TASK lets a non-Activity context, such as the application context, start the
                // settings screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * On API 19 and later this is checkAppOp for op 24. Below that it tests one bit of the
     * application flags: the mask and the compared value are the same number, so the test is true
     * exactly when that bit is set.
     */
    public static boolean isOverlayDisabled(Context context) {
        // 24: AppOps code of the overlay (system alert window) operation
        return sdkInt >= 19 ? checkAppOp(context, 24)
                : (context.getApplicationInfo().flags & 0x8000000) == 134217728;
    }

    /**
     * The mode argument is passed as the op code. The result is true only when checkOp answers 0,
     * AppOpsManager.MODE_ALLOWED. Any exception, including a missing package in getOwnPackageName,
     * gives false.
     */
    protected static boolean checkAppOp(Context context, int mode) {
        if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                // Binder.getCallingUid returns this process's own uid when the call is not part of
                // an incoming binder call.
                return ((Integer) invokeAppOpsMethod(manager, "checkOp", mode, Binder.getCallingUid(),
                        getOwnPackageName(context))) == 0;
            } catch (Exception ignored) {}
        }
        return false;
    }

    public static String getOwnPackageName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
    }

    /**
     * Looks up methodName with parameters (int, int, String) on the manager's runtime class. On
     * any failure it prints the stack trace and returns Integer -1, which checkAppOp treats as not
     * allowed.
     */
    public static Object invokeAppOpsMethod(AppOpsManager manager, String methodName, int mode, int uid, String packageName) {
        Class<?> clazz = manager.getClass();
        Object result;
        try {
            result = clazz.getDeclaredMethod(methodName, int.class, int.class, String.class).invoke(manager, mode, uid, packageName);
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;

    }

    public static boolean isHuawei() {
        boolean huawei =  manufacturer != null && manufacturer.equalsIgnoreCase("huawei");
        // && binds tighter than ||, so a brand or a manufacturer equal to "huawei" in any case is
        // enough; isMeizu, isOppo and isVivo follow the same rule.
        return brand != null && brand.equalsIgnoreCase("huawei") || huawei;
    }

    public static void openHuaweiPermissionManager(Context context) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The two literals join into one fully qualified activity name. A missing activity or
            // a refused start is ignored, and nothing else is opened.
            intent.setClassName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui" +
                    ".NotificationManagmentActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException ignored) {}
    }

    public static boolean isMiui() {
        // MIUI is recognised from Build.HOST containing "miui" in any case, and only on API 16 and
        // later.
        return sdkInt >= 16 && host != null && host.toLowerCase() != null && host.toLowerCase().contains("miui");
    }

    public static boolean isMeizu() {
        boolean meizu = manufacturer != null && manufacturer.equalsIgnoreCase("meizu");
        return brand != null && brand.equalsIgnoreCase("meizu") || meizu;
    }

    public static boolean isOppo() {
        boolean oppo = manufacturer != null && manufacturer.equalsIgnoreCase("oppo");
        return brand != null && brand.equalsIgnoreCase("oppo") || oppo;
    }

    public static boolean isVivo() {
        boolean vivo = manufacturer != null && manufacturer.equalsIgnoreCase("vivo");
        return brand != null && brand.equalsIgnoreCase("vivo") || vivo;
    }

    public static boolean isTablet(Context context) {
        // The low four bits of screenLayout hold the screen-size class, and 3 or more means large
        // or extra large.
        return !matchesModel(knownTabletModels) && !matchesModel(extraTabletModels) &&
                (context.getResources().getConfiguration().screenLayout & 0xf) >= 3;
    }

    /**
     * Compares the model only against each entry as written, in all lower case and in all upper
     * case. Mixed forms such as "Xm50H" do not match "XM50h".
     */
    public static boolean matchesModel(String[] models) {
        String model = Build.MODEL;
        if (model != null) {
            try {
                for (String m : models) {
                    if (model.equals(m) || model.equals(m.toLowerCase()) ||
                            model.equals(m.toUpperCase())) {
                        return true;
                    }
                }
            } catch (Exception ignored) {}
        }
        return false;
    }

    /**
     * Tries the MIUI permission editor first. If it is missing or not allowed, the app's details
     * page in system settings opens instead; other exceptions are only logged.
     */
    public static void openMiuiPermissionEditor(Context context) {
        try {
            Intent intent = new Intent("emui.intent.action.APP_PERM_EDITOR");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions" +
                    ".AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Intent intent;
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException ignored) {}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openMeizuSecurityCenter(Context context) {
        try {
            // If the Meizu security screen cannot be started, the app details page in system
            // settings is opened instead.
            Intent localIntent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            localIntent.putExtra("packageName", "com.recorder.capture.videoeditor.gamelive");
            context.startActivity(localIntent);
        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
            e.printStackTrace();
        }
    }

    /**
     * Only the exact values V6, V7 and V8 count. Any other value, a missing property or an
     * IOException gives false.
     */
    public static boolean isMiuiV6Plus() {
        boolean v6plus = false;
        try {
            BuildProp buildProp = BuildProp.load();
            String versionName = buildProp.getProperty("ro.miui.ui.version.name", null);
            if (versionName != null) {
                v6plus = TextUtils.equals("V6", versionName) || TextUtils.equals("V7", versionName) || TextUtils.equals("V8", versionName);
                return v6plus;
            }
        } catch (IOException ignored) {}

        return v6plus;
    }

    /**
     * Matches V5 only, under the same property and failure rules as isMiuiV6Plus.
     */
    public static boolean isMiuiV5() {
        boolean v5 = false;
        try {
            BuildProp buildProp = BuildProp.load();
            String versionName = buildProp.getProperty("ro.miui.ui.version.name", null);
            if (versionName != null) {
                v5 = TextUtils.equals("V5", versionName);
            }
        } catch (IOException ignored) {}

        return v5;
    }

    /**
     * Compares the base activity of the top running task with this app's package name.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        return context.getPackageName().equalsIgnoreCase(tasks.get(0).baseActivity.getPackageName());
    }

    /**
     * Outside API 23 and 24, and on any of the listed vendor ROMs, it returns true without
     * checking.
     */
    public static boolean checkAppOpsOverlay() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 25) {
            // isMiuiV5 and isMiuiV6Plus load the build properties even when isMiui is false, since
            // each term is evaluated until one is true.
            if (isMeizu() || isHuawei() || isMiui() || isMiuiV5() || isMiuiV6Plus() || isOppo() || isVivo()) {
                return result;
            }

            AppOpsManager appOpsManager = (AppOpsManager) AppContext.getAppContext().getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method opsMethod = appOpsManager.getClass()
                        .getMethod("checkOp", int.class, int.class, String.class);
                // 24: AppOps code of the overlay (system alert window) operation
                int obj = (int) opsMethod.invoke(appOpsManager, 24,
                        Binder.getCallingUid(), AppContext.getAppContext().getPackageName());
                // A mode other than MODE_ALLOWED returns false and records the first-request flag
                // in AppSettings. A reflection failure leaves result at true.
                if (obj != AppOpsManager.MODE_ALLOWED) {
                    result = false;
                    AppSettings.setFirstRequestFloatWindow(true);
                } else {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }
}
