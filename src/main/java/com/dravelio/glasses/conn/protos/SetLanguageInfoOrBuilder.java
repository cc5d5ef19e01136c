/*
 * Read-only contract for a language setting with an optional int language and an optional
 * supportLang field typed ByteString, each with a presence flag.
 */
package com.dravelio.glasses.conn.protos;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;
import java.util.Map;

public interface SetLanguageInfoOrBuilder extends MessageOrBuilder {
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

    /**
     * The int is returned as stored, and nothing in this interface maps it to a language or checks
     * its range.
     */
    int getLanguage();

    Descriptors.FieldDescriptor getOneofFieldDescriptor(Descriptors.OneofDescriptor oneof);

    Object getRepeatedField(Descriptors.FieldDescriptor field, int index);

    int getRepeatedFieldCount(Descriptors.FieldDescriptor field);

    /**
     * Unlike the text fields elsewhere in this package, this field has no String accessor, so its
     * contents reach callers only in ByteString form.
     */
    ByteString getSupportLang();

    @Override
    UnknownFieldSet getUnknownFields();

    @Override
    boolean hasField(Descriptors.FieldDescriptor field);

    boolean hasLanguage();

    boolean hasOneof(Descriptors.OneofDescriptor oneof);

    boolean hasSupportLang();

    @Override
    boolean isInitialized();
}
