// Stand-in for the myTarget SDK.
package com.my.target;

import android.view.View;

public class o4 {

    public static void b(o4 target, View view) {
    }
}
