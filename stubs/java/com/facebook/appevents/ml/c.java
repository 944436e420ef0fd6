// Stand-in for the Facebook SDK.
package com.facebook.appevents.ml;

public final class c {

    public static final class b {
        public String a_5;
        public String c_3;
        public String d;
    }
}
