/*
 * Turns one string holding two signed numbers into two decimal-degree strings, or null when it is
 * empty or has no sign after index 0.
 */
package com.ox.gpuimage.util;

import android.location.Location;
import android.text.TextUtils;

public class LocationUtil {

    /**
     * Splits a string such as "+12.34-56.78" at the last sign into two coordinates
     * and converts each to degrees; returns null when no split point is found.
     */
    public static String[] parseLocation(String location) {
        String[] dm = null;
        if (!TextUtils.isEmpty(location)) {
            double dd1 = 0;
            double dd2 = 0;
            int last = 0;
            last = location.lastIndexOf("-");
            int last1 = location.lastIndexOf("+");
            // A sign at index 0 belongs to the first number and is not a split point; a later '-'
            // takes precedence over any '+'.
            if (last == 0 || last == -1) {
                if (last1 == 0 || last1 == -1) {
                    return dm;
                }
                // For example, "+12.5+30.25" splits at index 5 into "+12.5" and "+30.25"; a part
                // that is not a number makes Double.valueOf throw.
                dd1 = Double.valueOf(location.substring(0, last1));
                dd2 = Double.valueOf(location.substring(last1, location.length()));
            } else {
                dd1 = Double.valueOf(location.substring(0, last));
                dd2 = Double.valueOf(location.substring(last, location.length()));
            }
            dm = new String[2];
            // Format 0 is Location.FORMAT_DEGREES, and convert throws IllegalArgumentException for
            // values outside -180..180.
            dm[0] = Location.convert(dd1, 0);
            dm[1] = Location.convert(dd2, 0);
        }
        return dm;
    }
}
