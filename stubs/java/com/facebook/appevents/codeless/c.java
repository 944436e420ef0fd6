// Stand-in for the Facebook SDK.
package com.facebook.appevents.codeless;

public class c {

    public void b() {
    }
}
