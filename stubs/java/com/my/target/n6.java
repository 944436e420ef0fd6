// Stand-in for the myTarget SDK.
package com.my.target;

public class n6 {

    public static void g(n6 target) {
    }

    public static class b {

        public interface a {
            void d();
        }
    }
}
