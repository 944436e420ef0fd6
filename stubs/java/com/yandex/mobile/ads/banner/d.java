// Stand-in for the Yandex Mobile Ads SDK.
package com.yandex.mobile.ads.banner;

public class d {

    public static void e(d target) {
    }
}
