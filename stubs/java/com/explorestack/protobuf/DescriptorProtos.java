// Stand-in for the explorestack protobuf library (bundled with the Appodeal SDK).
package com.explorestack.protobuf;

public final class DescriptorProtos {

    public static Descriptors.FileDescriptor getDescriptor() {
        return new Descriptors.FileDescriptor();
    }
}
