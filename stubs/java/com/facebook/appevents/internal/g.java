// Stand-in for the Facebook SDK.
package com.facebook.appevents.internal;

import java.io.File;

public class g {

    public g(String uri, File destination, a callback) {
    }

    public void execute() {
    }

    public interface a {
        void a(File file);
    }
}
