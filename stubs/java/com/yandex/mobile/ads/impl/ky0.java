// Stand-in for the Yandex Mobile Ads SDK.
package com.yandex.mobile.ads.impl;

import kotlin.jvm.functions.Function1;

public final class ky0 {

    public static Function1<Object, Object> d() {
        return null;
    }
}
