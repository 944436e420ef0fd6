// Stand-in for the Firebase SDK.
package com.google.firebase.components;

import java.util.Collections;
import java.util.Set;

public final class u implements c {

    public <T> Set<T> c(Class<T> type) {
        return Collections.emptySet();
    }
}
