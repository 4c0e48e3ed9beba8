/*
 * Holds one boolean, read by OptionsFilterRegistry.isOptionsEnabled.
 */
package com.dravelor.recorder.requestfilter;

public class FlagHolder {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
