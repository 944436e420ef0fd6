// Stand-in for the myTarget SDK: the log call that AppHelpers makes; it logs nothing.
package com.my.target;

public class f0 {

    public static void b(String message) {
    }
}
