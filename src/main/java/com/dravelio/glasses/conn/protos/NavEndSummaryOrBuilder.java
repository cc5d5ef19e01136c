/*
 * Read-only contract for a navigation end summary with three optional fields: a NavResult enum and
 * two int totals. Each field has its own has-method, so any mix of the three may be present. The
 * remaining methods are the reflective and initialization accessors that every message interface
 * in this package declares.
 */
package com.dravelio.glasses.conn.protos;

import com.google.protobuf.e5_2;
import com.google.protobuf.i5;
import com.google.protobuf.ra;
import com.google.protobuf.u4_2;
import com.google.protobuf.ud;
import com.google.protobuf.ya;

import java.util.List;
import java.util.Map;

public interface NavEndSummaryOrBuilder extends ya {
    List findInitializationErrors();

    @Override
    Map getAllFields();

    @Override
    ra getDefaultInstanceForType();

    @Override
    u4_2 getDescriptorForType();

    @Override
    Object getField(e5_2 field);

    String getInitializationErrorString();

    e5_2 getOneofFieldDescriptor(i5 oneof);

    Object getRepeatedField(e5_2 field, int index);

    int getRepeatedFieldCount(e5_2 field);

    NavEndSummary.NavResult getResult();

    /**
     * A zero here is ambiguous. It may be a stored zero or an unset field reading its default, and
     * only hasTotalDistanceM tells which.
     */
    int getTotalDistanceM();

    int getTotalDurationS();

    @Override
    ud getUnknownFields();

    @Override
    boolean hasField(e5_2 field);

    boolean hasOneof(i5 oneof);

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
