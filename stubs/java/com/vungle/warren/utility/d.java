// Stand-in for the Vungle SDK.
package com.vungle.warren.utility;

import android.util.Base64;

public final class d {

    /** Encodes the bytes as Base64 text (standard alphabet, padded, no line breaks). */
    public static String o(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
