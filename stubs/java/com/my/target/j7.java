// Stand-in for the myTarget SDK.
package com.my.target;

import android.view.View;

public class j7 {

    public static void a(j7 target, View view) {
    }
}
