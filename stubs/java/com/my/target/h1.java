// Stand-in for the myTarget SDK.
package com.my.target;

public class h1 {

    public void b() {
    }
}
