// Stand-in for the myTarget SDK.
package com.my.target;

public class r4 {

    public void k() {
    }
}
