// Stand-in for the Firebase SDK.
package com.google.firebase.components;

public interface c {
}
