// Stand-in for the myTarget SDK.
package com.my.target.common;

public class MyTargetContentProvider {

    public static void a(MyTargetContentProvider target) {
    }
}
