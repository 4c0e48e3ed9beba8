/*
 * Shows toasts through one shared Toast created on the first call, so later messages replace its
 * text in place of stacking new toasts. The convenience overloads take the text or a string
 * resource from the application context, and every shown toast is also passed to VdsAgent.
 * Repeated identical text is shown again only when the time since the last recorded show exceeds
 * Toast.LENGTH_SHORT.
 */
package com.dravelor.recorder.utils;

import android.content.Context;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.dravelor.recorder.app.AppContext;

public class ToastUtils {

    protected static Toast toast = null;

    private static long lastShowTime = 0;
    private static long currentTime = 0;
    private static String lastMessage;

    public static void showToast(int resId) {
        showToast(AppContext.getAppContext(), AppContext.getAppContext().getString(resId));
    }

    public static void showToast(String text) {
        showToast(AppContext.getAppContext(), text);
    }

    public static void show(String text) {
        showToast(text);
    }

    public static void showToast(Context context, String content) {
        if (toast == null) {
            toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            lastShowTime = System.currentTimeMillis();
        } else {
            currentTime = System.currentTimeMillis();
            // lastMessage is not set on the first call, so a second call with the same text still
            // takes the text-change branch and shows it.
            if (content.equals(lastMessage)) {
                if (currentTime - lastShowTime > Toast.LENGTH_SHORT) {
                    toast.show();
                    VdsAgent.showToast(toast);
                }
            } else {
                lastMessage = content;
                toast.setText(content);
                toast.show();
                VdsAgent.showToast(toast);
            }
        }
        lastShowTime = currentTime;
    }
}
