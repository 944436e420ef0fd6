// Stand-in for the Firebase SDK.
package com.google.firebase.components;

public interface e {
    Object a(c container);
}
