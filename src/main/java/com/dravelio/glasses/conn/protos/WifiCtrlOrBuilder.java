/*
 * Read-only view shared by a protobuf message and its builder for a Wi-Fi control command. It
 * holds an optional WifiCtrl.WifiMode mode, optional string ssid and password, and an optional int
 * channel, alongside the reflective accessors of MessageOrBuilder.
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
 * ssid and password each come as a Java string or as UTF-8 bytes through their Bytes getters, with
 * the same content either way. Every field has its own presence flag, and an unset one reads as
 * its default (empty string, zero or the enum's default), never null.
 */
public interface WifiCtrlOrBuilder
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
   * @return Whether the mode field is set.
   */
  boolean hasMode();
  /**
   * @return The mode.
   */
  WifiCtrl.WifiMode getMode();

  /**
   * @return Whether the ssid field is set.
   */
  boolean hasSsid();
  /**
   * @return The ssid.
   */
  java.lang.String getSsid();
  /**
   * @return The bytes for ssid.
   */
  ByteString
      getSsidBytes();

  /**
   * @return Whether the password field is set.
   */
  boolean hasPassword();
  /**
   * @return The password.
   */
  java.lang.String getPassword();
  /**
   * @return The bytes for password.
   */
  ByteString
      getPasswordBytes();

  /**
   * @return Whether the channel field is set.
   */
  boolean hasChannel();
  /**
   * @return The channel.
   */
  int getChannel();
}
