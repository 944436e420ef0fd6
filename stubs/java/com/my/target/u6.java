// Stand-in for the myTarget SDK.
package com.my.target;

public class u6 {

    public interface a {
    }
}
