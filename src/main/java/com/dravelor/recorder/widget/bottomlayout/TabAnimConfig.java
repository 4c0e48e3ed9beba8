/*
 * Shared, mutable animation duration in milliseconds, which XTabView copies when constructed.
 */
package com.dravelor.recorder.widget.bottomlayout;

public class TabAnimConfig {
    public static long DURATION = 500;
}
