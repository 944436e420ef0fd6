// Stand-in for the Facebook SDK.
package com.facebook.internal;

public final class d {

    public interface a {
        void c(boolean enabled);
    }
}
