/*
 * Three predicates on an integer code, testing for 1, for 0 through 3 inclusive, and for 4; a code
 * of 1 satisfies both the first and the second.
 */
package com.dravelor.recorder.utils;

public class StateUtils {

    public static boolean isCodeOne(int code) {
        return code == 1;
    }

    public static boolean isCodeZeroToThree(int code) {
        return code == 0 || code == 1 || code == 2 || code == 3;
    }

    public static boolean isCodeFour(int code) {
        return code == 4;
    }
}
