// Stand-in for the myTarget SDK.
package com.my.target;

public class o0 {

    public static void c(o0 target, boolean value) {
    }

    public static void a(o0 target, android.view.View view) {
    }
}
