/*
 * Read-only contract for a request with two optional int fields, pktOffset and pktSize, each with
 * its own presence flag, plus the shared reflective and initialization accessors.
 */
package com.dravelio.glasses.conn.protos;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;
import java.util.Map;

public interface ReqTranTeleFileOrBuilder extends MessageOrBuilder {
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

    Descriptors.FieldDescriptor getOneofFieldDescriptor(Descriptors.OneofDescriptor oneof);

    /**
     * An unset offset reads as the default. An offset of zero is therefore ambiguous unless
     * hasPktOffset is checked.
     */
    int getPktOffset();

    int getPktSize();

    Object getRepeatedField(Descriptors.FieldDescriptor field, int index);

    int getRepeatedFieldCount(Descriptors.FieldDescriptor field);

    @Override
    UnknownFieldSet getUnknownFields();

    @Override
    boolean hasField(Descriptors.FieldDescriptor field);

    boolean hasOneof(Descriptors.OneofDescriptor oneof);

    boolean hasPktOffset();

    /**
     * Presence of the size is independent of the offset, so a request may carry either one without
     * the other.
     */
    boolean hasPktSize();

    @Override
    boolean isInitialized();
}
