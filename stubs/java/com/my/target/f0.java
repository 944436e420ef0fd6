// Stand-in for the myTarget SDK's log helper.
package com.my.target;

public class f0 {

    public static void b(String message) {
    }
}
