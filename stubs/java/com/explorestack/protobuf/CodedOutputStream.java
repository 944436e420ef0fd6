// Stand-in for the explorestack protobuf library (bundled with the Appodeal SDK).
package com.explorestack.protobuf;

public abstract class CodedOutputStream {
}
