/*
 * Read-only contract for a music control message with one optional field, action. Implementers
 * also supply the reflective accessors keyed by FieldDescriptor or OneofDescriptor, the default
 * instance, the descriptor, the unknown-field set and the initialization checks.
 */
package com.dravelio.glasses.conn.protos;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;
import java.util.Map;

public interface MusicCtrlOrBuilder extends MessageOrBuilder {
    List findInitializationErrors();

    MusicCtrl.MusicAction getAction();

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

    Object getRepeatedField(Descriptors.FieldDescriptor field, int index);

    int getRepeatedFieldCount(Descriptors.FieldDescriptor field);

    @Override
    UnknownFieldSet getUnknownFields();

    /**
     * getAction yields a default value even when the field was never set, so call this first to
     * tell a sent action from an absent one.
     */
    boolean hasAction();

    @Override
    boolean hasField(Descriptors.FieldDescriptor field);

    boolean hasOneof(Descriptors.OneofDescriptor oneof);

    @Override
    boolean isInitialized();
}
