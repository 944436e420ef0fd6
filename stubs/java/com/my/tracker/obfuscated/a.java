// Stand-in for the myTracker SDK.
package com.my.tracker.obfuscated;

public class a {

    public static void c(a target) {
    }
}
