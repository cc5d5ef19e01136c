/*
 * Read-only contract for a navigation session command: an optional NavAction enum and an optional
 * request text, readable as String or ByteString. The remaining methods are the shared reflective
 * and initialization accessors.
 */
package com.dravelio.glasses.conn.protos;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;
import java.util.Map;

public interface NavSessionCtrlOrBuilder extends MessageOrBuilder {
    List findInitializationErrors();

    NavSessionCtrl.NavAction getAction();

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

    String getRequestText();

    /**
     * Reads the same request text field as getRequestText, typed ByteString.
     */
    ByteString getRequestTextBytes();

    @Override
    UnknownFieldSet getUnknownFields();

    boolean hasAction();

    @Override
    boolean hasField(Descriptors.FieldDescriptor field);

    boolean hasOneof(Descriptors.OneofDescriptor oneof);

    /**
     * getRequestText yields a default value when unset, so this is the only way to tell absent
     * text from text that was sent.
     */
    boolean hasRequestText();

    @Override
    boolean isInitialized();
}
