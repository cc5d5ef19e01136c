/*
 * Read-only view shared by a protobuf message and its builder for version data. It has an optional
 * string ver, an optional VersionInfo.VersionType type and an optional int tpVersion, alongside
 * the reflective accessors inherited from MessageOrBuilder.
 */
package com.dravelio.glasses.conn.protos;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.util.List;
import java.util.Map;

/**
 * Each field has its own presence flag. getVer and getVerBytes give the same value, as a Java
 * string or as UTF-8 bytes. An unset field reads as its default, never as null.
 */
public interface VersionInfoOrBuilder
    extends
    MessageOrBuilder {

  List<String> findInitializationErrors();

  @Override
  Map<Descriptors.FieldDescriptor, Object> getAllFields();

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

  @Override
  boolean hasField(Descriptors.FieldDescriptor field);

  boolean hasOneof(Descriptors.OneofDescriptor oneof);

  @Override
  boolean isInitialized();

  /**
   * @return Whether the ver field is set.
   */
  boolean hasVer();
  /**
   * @return The ver.
   */
  java.lang.String getVer();
  /**
   * @return The bytes for ver.
   */
  ByteString
      getVerBytes();

  /**
   * @return Whether the type field is set.
   */
  boolean hasType();
  /**
   * @return The type.
   */
  VersionInfo.VersionType getType();

  /**
   * @return Whether the tpVersion field is set.
   */
  boolean hasTpVersion();
  /**
   * @return The tpVersion.
   */
  int getTpVersion();
}
