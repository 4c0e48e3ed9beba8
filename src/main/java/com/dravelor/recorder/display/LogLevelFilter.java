/*
 * Tests a level bit against a mask: mask 6 with level 4 gives true, and with level 1 gives false.
 */
package com.dravelor.recorder.display;

/**
 * Level mask test of the loggers: each log level is one bit, and a logger's mask holds the bits
 * of the levels it writes.
 */
public class LogLevelFilter {

    public static boolean isLoggable(int mask, int level) {
        return (mask & level) != 0;
    }
}
