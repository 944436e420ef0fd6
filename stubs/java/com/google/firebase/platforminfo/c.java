// Stand-in for the Firebase SDK.
package com.google.firebase.platforminfo;

public final class c {
    public static c b;

    public c(int kind) {
    }
}
