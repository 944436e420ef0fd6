// Stand-in for the myTarget SDK.
package com.my.target;

public class y8 {

    public interface a {
        void a(boolean value);
    }
}
