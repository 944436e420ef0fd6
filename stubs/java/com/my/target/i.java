// Stand-in for the myTarget SDK.
package com.my.target;

public class i {

    public interface c {
        void a(s2 result, String message);
    }
}
