// Stand-in for the myTarget SDK.
package com.my.target;

import android.view.View;

public class h7 {

    public static void d(h7 target, View view) {
    }

    public static void c(h7 target, View view) {
    }
}
