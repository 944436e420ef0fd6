// Stand-in for the Facebook SDK.
package com.facebook.appevents.ml;

import com.facebook.appevents.internal.g;
import java.io.File;

public final class d implements g.a {

    public d(c.b task, b model, int kind) {
    }

    @Override
    public void a(File file) {
    }
}
