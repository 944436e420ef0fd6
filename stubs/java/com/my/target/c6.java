// Stand-in for the myTarget SDK.
package com.my.target;

public class c6 {

    public interface a {
        void a();
    }

    public static void a(c6 target, android.view.View view) {
    }
}
