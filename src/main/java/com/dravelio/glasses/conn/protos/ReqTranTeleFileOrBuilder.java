/*
 * Read-only contract for a request with two optional int fields, pktOffset and pktSize, each with
 * its own presence flag, plus the shared reflective and initialization accessors.
 */
package com.dravelio.glasses.conn.protos;

import com.google.protobuf.e5_2;
import com.google.protobuf.i5;
import com.google.protobuf.ra;
import com.google.protobuf.u4_2;
import com.google.protobuf.ud;
import com.google.protobuf.ya;

import java.util.List;
import java.util.Map;

public interface ReqTranTeleFileOrBuilder extends ya {
    List findInitializationErrors();

    @Override
    Map getAllFields();

    @Override
    ra getDefaultInstanceForType();

    @Override
    u4_2 getDescriptorForType();

    @Override
    Object getField(e5_2 field);

    String getInitializationErrorString();

    e5_2 getOneofFieldDescriptor(i5 oneof);

    /**
     * An unset offset reads as the default. An offset of zero is therefore ambiguous unless
     * hasPktOffset is checked.
     */
    int getPktOffset();

    int getPktSize();

    Object getRepeatedField(e5_2 field, int index);

    int getRepeatedFieldCount(e5_2 field);

    @Override
    ud getUnknownFields();

    @Override
    boolean hasField(e5_2 field);

    boolean hasOneof(i5 oneof);

    boolean hasPktOffset();

    /**
     * Presence of the size is independent of the offset, so a request may carry either one without
     * the other.
     */
    boolean hasPktSize();

    @Override
    boolean isInitialized();
}
