// Stand-in for the myTarget SDK.
package com.my.target.nativeads;

import com.my.target.x2;

public class NativeBannerAd {

    public static void a(NativeBannerAd ad, x2 result, String message) {
    }
}
