/*
 * Read-only contract for a time setting carrying an optional TimeMode enum and two optional ints,
 * timestamp and timezone. Each has its own presence flag, so a message may set the mode without a
 * time, or the reverse.
 */
package com.dravelio.glasses.conn.protos;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;
import java.util.Map;

public interface SetTimeInfoOrBuilder extends MessageOrBuilder {
    List findInitializationErrors();

    @Override
    Map getAllFields();

    @Override
    Message getDefaultInstanceForType();

    @Override
    Descriptors.Descriptor getDescriptorForType();

    @Override
    Object getField(Descriptors.FieldDescriptor field);

    String getInitializationErrorString();

    SetTimeInfo.TimeMode getMode();

    Descriptors.FieldDescriptor getOneofFieldDescriptor(Descriptors.OneofDescriptor oneof);

    Object getRepeatedField(Descriptors.FieldDescriptor field, int index);

    int getRepeatedFieldCount(Descriptors.FieldDescriptor field);

    /**
     * The value is a 32-bit signed Java int, so any stored value above Integer.MAX_VALUE cannot be
     * represented here.
     */
    int getTimestamp();

    int getTimezone();

    @Override
    UnknownFieldSet getUnknownFields();

    @Override
    boolean hasField(Descriptors.FieldDescriptor field);

    boolean hasMode();

    boolean hasOneof(Descriptors.OneofDescriptor oneof);

    boolean hasTimestamp();

    /**
     * A timezone of zero is ambiguous without this check, since an unset field also reads as zero
     * by default.
     */
    boolean hasTimezone();

    @Override
    boolean isInitialized();
}
