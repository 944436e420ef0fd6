// Stand-in for the myTarget SDK.
package com.my.target;

import android.view.View;

public class o7 {

    public static void a(o7 target, View view) {
    }
}
