// Stand-in for the Facebook SDK.
package com.facebook.internal.instrument.crashshield;

public final class CrashShieldHandler {

    public static boolean isObjectCrashing(Object o) {
        // Always false, unlike the SDK, which flags objects whose calls threw.
        return false;
    }

    public static void handleThrowable(Throwable e, Object o) {
    }
}
