// Stand-in for Flurry Analytics' FlurryAgent (not served by any registry). Nothing is reported.
package com.flurry.android;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void setAge(int value) {
    }
}
