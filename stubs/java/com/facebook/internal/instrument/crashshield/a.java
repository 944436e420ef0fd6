// Stand-in for the Facebook SDK.
package com.facebook.internal.instrument.crashshield;

public final class a {

    public static boolean b(Object o) {
        return false;
    }

    public static void a(Throwable e, Object o) {
    }
}
