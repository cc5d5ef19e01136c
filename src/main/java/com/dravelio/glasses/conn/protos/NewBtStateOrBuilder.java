/*
 * Read-only contract for a connection status message with four optional fields: A2dp, Bt, Edr and
 * Hfp states. All four share the ConnectState enum, and each has its own presence flag, so one
 * message may report any subset of them.
 */
package com.dravelio.glasses.conn.protos;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;
import java.util.Map;

public interface NewBtStateOrBuilder extends MessageOrBuilder {
    List findInitializationErrors();

    /**
     * An unset field still returns a default ConnectState constant, so check hasA2DpState before
     * trusting it.
     */
    NewBtState.ConnectState getA2DpState();

    @Override
    Map getAllFields();

    NewBtState.ConnectState getBtState();

    @Override
    Message getDefaultInstanceForType();

    @Override
    Descriptors.Descriptor getDescriptorForType();

    NewBtState.ConnectState getEdrState();

    @Override
    Object getField(Descriptors.FieldDescriptor field);

    NewBtState.ConnectState getHfpState();

    String getInitializationErrorString();

    Descriptors.FieldDescriptor getOneofFieldDescriptor(Descriptors.OneofDescriptor oneof);

    Object getRepeatedField(Descriptors.FieldDescriptor field, int index);

    int getRepeatedFieldCount(Descriptors.FieldDescriptor field);

    @Override
    UnknownFieldSet getUnknownFields();

    /**
     * Presence is tracked per field. Setting one state never marks another present, so the four
     * checks must be made one by one.
     */
    boolean hasA2DpState();

    boolean hasBtState();

    boolean hasEdrState();

    @Override
    boolean hasField(Descriptors.FieldDescriptor field);

    boolean hasHfpState();

    boolean hasOneof(Descriptors.OneofDescriptor oneof);

    @Override
    boolean isInitialized();
}
