// Stand-in for the Facebook SDK.
package com.facebook.internal.instrument.errorreport;

public final class a {
    public String a;
    public String b;
    public Long c;

    public a(String path) {
    }
}
