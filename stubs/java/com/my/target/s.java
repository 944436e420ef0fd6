// Stand-in for the myTarget SDK.
package com.my.target;

public class s {

    public interface b {
    }
}
