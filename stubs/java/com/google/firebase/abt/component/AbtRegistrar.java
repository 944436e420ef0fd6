// Stand-in for the Firebase SDK.
package com.google.firebase.abt.component;

import com.google.firebase.components.c;

public class AbtRegistrar {

    public static Object a(c container) {
        return null;
    }
}
