package util;

import com.dravelio.glasses.conn.protos.GlassesProtos;
import com.google.protobuf.Descriptors.Descriptor;

public final class StringFormatter {

    private StringFormatter() {
    }

    /** Message type {@code i} of the generated protobuf file, in its top-level order. */
    public static Descriptor getMessageType(int i) {
        return GlassesProtos.getDescriptor().getMessageTypes().get(i);
    }
}
