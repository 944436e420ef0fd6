// Stand-in for the myTarget SDK.
package com.my.target.nativeads;

import com.my.target.x2;

public class NativeAd {

    public static void a(NativeAd ad, x2 result, String message) {
    }
}
