/*
 * Read-only contract for a progress report with an optional StateType, an optional int progress
 * and an optional message, readable as String or ByteString. Each field has a has-method, so a
 * report may carry only a type, or a type with progress and text.
 */
package com.dravelio.glasses.conn.protos;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;
import java.util.Map;

public interface OTAStateOrBuilder extends MessageOrBuilder {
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

    String getMsg();

    ByteString getMsgBytes();

    Descriptors.FieldDescriptor getOneofFieldDescriptor(Descriptors.OneofDescriptor oneof);

    /**
     * No range is enforced here. Treat the value as meaningful only when hasProgress is true,
     * since an unset field reads as its default.
     */
    int getProgress();

    Object getRepeatedField(Descriptors.FieldDescriptor field, int index);

    int getRepeatedFieldCount(Descriptors.FieldDescriptor field);

    OTAState.StateType getType();

    @Override
    UnknownFieldSet getUnknownFields();

    @Override
    boolean hasField(Descriptors.FieldDescriptor field);

    /**
     * Distinguishes an absent message from a sent one, because getMsg yields a default when unset.
     */
    boolean hasMsg();

    boolean hasOneof(Descriptors.OneofDescriptor oneof);

    boolean hasProgress();

    boolean hasType();

    @Override
    boolean isInitialized();
}
