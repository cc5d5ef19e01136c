/*
 * Read-only contract for user profile data: optional ints for age, height and weight and an
 * optional boolean, female. Each field has its own presence flag, so a profile may supply any
 * subset.
 */
package com.dravelio.glasses.conn.protos;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;
import java.util.Map;

public interface SetUserInfoOrBuilder extends MessageOrBuilder {
    List findInitializationErrors();

    int getAge();

    @Override
    Map getAllFields();

    @Override
    Message getDefaultInstanceForType();

    @Override
    Descriptors.Descriptor getDescriptorForType();

    /**
     * An unset field reads as false by default, so this value is meaningful only when hasFemale is
     * true.
     */
    boolean getFemale();

    @Override
    Object getField(Descriptors.FieldDescriptor field);

    int getHeight();

    String getInitializationErrorString();

    Descriptors.FieldDescriptor getOneofFieldDescriptor(Descriptors.OneofDescriptor oneof);

    Object getRepeatedField(Descriptors.FieldDescriptor field, int index);

    int getRepeatedFieldCount(Descriptors.FieldDescriptor field);

    @Override
    UnknownFieldSet getUnknownFields();

    /**
     * The int is returned as stored, and nothing here checks its range or units.
     */
    int getWeight();

    boolean hasAge();

    boolean hasFemale();

    @Override
    boolean hasField(Descriptors.FieldDescriptor field);

    boolean hasHeight();

    boolean hasOneof(Descriptors.OneofDescriptor oneof);

    boolean hasWeight();

    @Override
    boolean isInitialized();
}
