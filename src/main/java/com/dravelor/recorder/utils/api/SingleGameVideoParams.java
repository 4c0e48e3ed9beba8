/*
 * Holds two strings that are set only through their setters and stay null until then.
 */
package com.dravelor.recorder.utils.api;

/**
 * JSON body of the single game video request: the user's country and the game's package name.
 */
public class SingleGameVideoParams {
    private String region;
    private String packageName;

    public void setRegion(String region) {
        this.region = region;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
