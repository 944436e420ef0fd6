// Stand-in for the Firebase SDK.
package com.google.firebase.platforminfo;

public abstract class d {
}
