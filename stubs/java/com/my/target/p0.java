// Stand-in for the myTarget SDK.
package com.my.target;

public class p0 {

    public void b(boolean value) {
    }
}
