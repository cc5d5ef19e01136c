/*
 * Read-only view shared by a protobuf message and its builder for a video configuration, holding
 * two optional int fields, fps and maxDuration, plus the reflective accessors of MessageOrBuilder.
 */
package com.dravelio.glasses.conn.protos;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.util.List;
import java.util.Map;

/**
 * VideoRecordOrBuilder returns this type from getConfigOrBuilder, so a record's nested
 * configuration can be read through it whether the record is a message or a builder; check hasFps
 * and hasMaxDuration before trusting a zero.
 */
public interface VideoConfigOrBuilder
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
   * @return Whether the fps field is set.
   */
  boolean hasFps();
  /**
   * @return The fps.
   */
  int getFps();

  /**
   * @return Whether the maxDuration field is set.
   */
  boolean hasMaxDuration();
  /**
   * @return The maxDuration.
   */
  int getMaxDuration();
}
