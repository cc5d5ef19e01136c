/*
 * Read-only contract for navigation guidance. It carries a TurnType enum, the next road name and
 * the route name (each as String and as ByteString), and int values for next distance, remaining
 * distance, remaining duration and progress percent. Every field is optional with its own
 * has-method, so an update may carry any subset.
 */
package com.dravelio.glasses.conn.protos;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;
import java.util.Map;

public interface NavGuidanceInfoOrBuilder extends MessageOrBuilder {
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

    int getNextDistanceM();

    String getNextRoadName();

    /**
     * Second accessor for the next road name, typed ByteString instead of String; both read the
     * same stored field.
     */
    ByteString getNextRoadNameBytes();

    Descriptors.FieldDescriptor getOneofFieldDescriptor(Descriptors.OneofDescriptor oneof);

    /**
     * This interface places no bound on the value, so any range check before display is left to
     * the caller.
     */
    int getProgressPercent();

    int getRemainDistanceM();

    int getRemainDurationS();

    Object getRepeatedField(Descriptors.FieldDescriptor field, int index);

    int getRepeatedFieldCount(Descriptors.FieldDescriptor field);

    String getRouteName();

    ByteString getRouteNameBytes();

    NavGuidanceInfo.TurnType getTurnType();

    @Override
    UnknownFieldSet getUnknownFields();

    @Override
    boolean hasField(Descriptors.FieldDescriptor field);

    boolean hasNextDistanceM();

    boolean hasNextRoadName();

    boolean hasOneof(Descriptors.OneofDescriptor oneof);

    boolean hasProgressPercent();

    boolean hasRemainDistanceM();

    boolean hasRemainDurationS();

    boolean hasRouteName();

    /**
     * getTurnType yields a default constant when unset, so check this before rendering a turn.
     */
    boolean hasTurnType();

    @Override
    boolean isInitialized();
}
