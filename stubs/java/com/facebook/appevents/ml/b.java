// Stand-in for the Facebook SDK.
package com.facebook.appevents.ml;

import java.util.Map;

public final class b {
    public static Map<String, String> n;

    public b(Map<String, a> weights, Object marker) {
    }
}
