// Stand-in for the myTracker SDK.
package com.my.tracker.obfuscated;

public class m {

    public static void q(m target) {
    }
}
