// Stand-in for the explorestack protobuf library (bundled with the Appodeal SDK).
package com.explorestack.protobuf;

import java.util.Collections;
import java.util.List;

public final class Descriptors {

    public static final class FileDescriptor {

        public List<Descriptor> getMessageTypes() {
            return Collections.emptyList();
        }
    }

    public static final class Descriptor {
    }
}
