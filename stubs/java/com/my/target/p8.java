// Stand-in for the myTarget SDK.
package com.my.target;

public class p8 {

    public interface a {
    }

    public static void b(p8 target) {
    }
}
