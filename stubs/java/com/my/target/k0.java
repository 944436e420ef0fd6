// Stand-in for the myTarget SDK.
package com.my.target;

public class k0 {

    public static void a(k0 target) {
    }
}
