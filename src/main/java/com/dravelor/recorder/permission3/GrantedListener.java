package com.dravelor.recorder.permission3;

import com.yanzhenjie.permission.SD;

/**
 * An empty implementation of SD.iE that adds no members of its own.
 */
public class GrantedListener implements SD.iE {
}
