// Stand-in for Flurry Analytics' FlurryAgent (not served by any registry). Nothing is reported;
// the values set are only kept in memory.
package com.flurry.android;

public final class FlurryAgent {

    private static volatile int age;

    private FlurryAgent() {
    }

    public static void setAge(int value) {
        age = value;
    }
}
