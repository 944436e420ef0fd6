// Stand-in for the explorestack protobuf library (bundled with the Appodeal SDK).
package com.explorestack.protobuf;

import java.io.IOException;

public abstract class GeneratedMessageV3 {

    public static void writeString(CodedOutputStream output, int fieldNumber, Object value) throws IOException {
    }

    public static int computeStringSizeNoTag(Object value) {
        return 0;
    }
}
