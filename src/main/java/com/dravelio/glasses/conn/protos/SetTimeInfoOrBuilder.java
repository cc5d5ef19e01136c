/*
 * Read-only contract for a time setting carrying an optional TimeMode enum and two optional ints,
 * timestamp and timezone. Each has its own presence flag, so a message may set the mode without a
 * time, or the reverse.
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

public interface SetTimeInfoOrBuilder extends ya {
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

    SetTimeInfo.TimeMode getMode();

    e5_2 getOneofFieldDescriptor(i5 oneof);

    Object getRepeatedField(e5_2 field, int index);

    int getRepeatedFieldCount(e5_2 field);

    /**
     * The value is a 32-bit signed Java int, so any stored value above Integer.MAX_VALUE cannot be
     * represented here.
     */
    int getTimestamp();

    int getTimezone();

    @Override
    ud getUnknownFields();

    @Override
    boolean hasField(e5_2 field);

    boolean hasMode();

    boolean hasOneof(i5 oneof);

    boolean hasTimestamp();

    /**
     * A timezone of zero is ambiguous without this check, since an unset field also reads as zero
     * by default.
     */
    boolean hasTimezone();

    @Override
    boolean isInitialized();
}
