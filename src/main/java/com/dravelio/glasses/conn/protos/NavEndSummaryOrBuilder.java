/*
 * Read-only contract for a navigation end summary with three optional fields: a NavResult enum and
 * two int totals. Each field has its own has-method, so any mix of the three may be present. The
 * remaining methods are the reflective and initialization accessors that every message interface
 * in this package declares.
 */
package com.dravelio.glasses.conn.protos;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;
import java.util.Map;

public interface NavEndSummaryOrBuilder extends MessageOrBuilder {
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

    Descriptors.FieldDescriptor getOneofFieldDescriptor(Descriptors.OneofDescriptor oneof);

    Object getRepeatedField(Descriptors.FieldDescriptor field, int index);

    int getRepeatedFieldCount(Descriptors.FieldDescriptor field);

    NavEndSummary.NavResult getResult();

    /**
     * A zero here is ambiguous. It may be a stored zero or an unset field reading its default, and
     * only hasTotalDistanceM tells which.
     */
    int getTotalDistanceM();

    int getTotalDurationS();

    @Override
    UnknownFieldSet getUnknownFields();

    @Override
    boolean hasField(Descriptors.FieldDescriptor field);

    boolean hasOneof(Descriptors.OneofDescriptor oneof);

    /**
     * Presence of the result is tracked apart from the two totals, so a summary may carry totals
     * without a result, or the reverse.
     */
    boolean hasResult();

    boolean hasTotalDistanceM();

    boolean hasTotalDurationS();

    @Override
    boolean isInitialized();
}
