// Stand-in for the explorestack protobuf library (bundled with the Appodeal SDK).
package com.explorestack.protobuf;

public interface LazyStringList {
    Object getRaw(int index);
}
