/*
 * Two setter-only fields that stay null until set; the list is stored as passed, not copied.
 */
package com.dravelor.recorder.utils.api;

import java.util.List;

/**
 * JSON body of the game video stream request: the user's country and the package names of the
 * games whose videos are wanted.
 */
public class GameVideoParams {
    private String region;
    private List<String> packageNames;

    public void setRegion(String region) {
        this.region = region;
    }

    public void setPackageNames(List<String> packageNames) {
        this.packageNames = packageNames;
    }
}
