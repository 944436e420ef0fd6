// Stand-in for the Firebase SDK.
package com.google.firebase.platforminfo;

import java.util.Set;

public final class b {

    public b(Set<d> versions, c registrar) {
    }
}
