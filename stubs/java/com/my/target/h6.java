// Stand-in for the myTarget SDK.
package com.my.target;

public class h6 {

    public interface a {
    }
}
