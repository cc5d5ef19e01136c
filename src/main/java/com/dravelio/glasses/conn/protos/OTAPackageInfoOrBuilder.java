/*
 * Read-only contract for a package description with four optional fields: a PackageType enum, a
 * path (as String and as ByteString), and two ints, size and crc. Each field carries its own
 * presence flag, and the shared reflective and initialization accessors complete the interface.
 */
package com.dravelio.glasses.conn.protos;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;
import java.util.Map;

public interface OTAPackageInfoOrBuilder extends MessageOrBuilder {
    List findInitializationErrors();

    @Override
    Map getAllFields();

    /**
     * The value is a signed Java int. A stored value with the top bit set reads as negative, so
     * compare it bit for bit.
     */
    int getCrc();

    @Override
    Message getDefaultInstanceForType();

    @Override
    Descriptors.Descriptor getDescriptorForType();

    @Override
    Object getField(Descriptors.FieldDescriptor field);

    String getInitializationErrorString();

    Descriptors.FieldDescriptor getOneofFieldDescriptor(Descriptors.OneofDescriptor oneof);

    String getPath();

    /**
     * Reads the same path field as getPath, typed ByteString.
     */
    ByteString getPathBytes();

    Object getRepeatedField(Descriptors.FieldDescriptor field, int index);

    int getRepeatedFieldCount(Descriptors.FieldDescriptor field);

    int getSize();

    OTAPackageInfo.PackageType getType();

    @Override
    UnknownFieldSet getUnknownFields();

    boolean hasCrc();

    @Override
    boolean hasField(Descriptors.FieldDescriptor field);

    boolean hasOneof(Descriptors.OneofDescriptor oneof);

    boolean hasPath();

    boolean hasSize();

    boolean hasType();

    @Override
    boolean isInitialized();
}
