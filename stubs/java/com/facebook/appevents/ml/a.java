// Stand-in for the Facebook SDK.
package com.facebook.appevents.ml;

public final class a {
    public float[] c;

    public a(int[] shape) {
    }
}
