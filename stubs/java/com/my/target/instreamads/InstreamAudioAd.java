// Stand-in for the myTarget SDK.
package com.my.target.instreamads;

import com.my.target.u2;

public class InstreamAudioAd {

    public static void a(InstreamAudioAd ad, u2 result, String message) {
    }
}
