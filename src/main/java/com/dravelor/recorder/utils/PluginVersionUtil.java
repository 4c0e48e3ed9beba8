/*
 * Reads the plugin_display_version integer resource through the application context.
 */
package com.dravelor.recorder.utils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;

public class PluginVersionUtil {
    public static int getPluginVersion() {
        return AppContext.getAppContext().getResources().getInteger(R.integer.plugin_display_version);
    }
}
