// Stand-in for the Facebook SDK.
package com.facebook.appevents.ml;

import java.io.File;

public final class f {

    public static File a() {
        return null;
    }
}
