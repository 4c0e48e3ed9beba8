/*
 * Parses the running JVM's major version once, at class load, from the java.version system
 * property.
 */
package com.dravelor.recorder.platform;

public class JavaVersion {
    private static final int majorVersion = parseMajorVersion();

    private static int parseMajorVersion() {
        // Splits on dots and underscores. "1.8.0_292" gives 1 and then 8, so the result is 8,
        // while "17.0.2" gives 17 directly.
        String[] components = System.getProperty("java.version").split("[._]");
        int firstNumber = Integer.parseInt(components[0]);
        // Versions before 9 are reported as "1.x"
        if (firstNumber != 1 || components.length <= 1) {
            return firstNumber;
        }
        return Integer.parseInt(components[1]);
    }

    public static int getMajorVersion() {
        return majorVersion;
    }

    public static boolean isJava9OrLater() {
        return majorVersion >= 9;
    }
}
