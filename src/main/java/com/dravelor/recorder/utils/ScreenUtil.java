/*
 * Reads screen size from the window manager. It also reads the status bar height and whether a
 * navigation bar is present from system resources, using reflection for an internal resource class
 * and a system property. The status bar height is cached in a static field.
 */
package com.dravelor.recorder.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ScreenUtil {
    /**
     * -1 marks "not yet computed". Once it is set, the cached value is returned whatever context a
     * later call passes.
     */
    private static int cachedStatusBarHeight = -1;

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 获取状态栏高度
     * */
    public static int getStatusBarHeight(Context context){
        if (cachedStatusBarHeight != -1) {
            return cachedStatusBarHeight;
        }
        // The 25 dp fallback is cached before the lookup, so if the lookup fails, later calls keep
        // returning the fallback without trying again.
        cachedStatusBarHeight = DensityUtil.dpToPx(25.0F);
        int statusBarHeight = cachedStatusBarHeight;
        try {
            // Reflection reads the id of the internal status_bar_height dimension, and this
            // context's resources then resolve that id to pixels.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
            cachedStatusBarHeight = statusBarHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * 检测是否有虚拟导航按键
     */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // Starts from the framework's config_showNavigationBar flag; if that resource is missing
        // the result stays false.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNav = false;
        if (id > 0) {
            hasNav = resources.getBoolean(id);
        }
        // check override flag
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // The qemu.hw.mainkeys system property overrides the flag: "1" forces false, "0"
            // forces true, and any other value keeps it. A failure during reflection is ignored
            // and leaves the resource value.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNav = false;
            } else if ("0".equals(navBarOverride)) {
                hasNav = true;
            }
        } catch (Exception e) {
        }
        return hasNav;
    }
}
