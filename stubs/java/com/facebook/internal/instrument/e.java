// Stand-in for the Facebook SDK.
package com.facebook.internal.instrument;

public final class e {

    public static void f(String name, String report) {
    }
}
