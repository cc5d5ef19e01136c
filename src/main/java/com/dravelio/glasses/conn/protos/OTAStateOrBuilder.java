/*
 * Read-only contract for a progress report with an optional StateType, an optional int progress
 * and an optional message, readable as String or x_2. Each field has a has-method, so a report may
 * carry only a type, or a type with progress and text.
 */
package com.dravelio.glasses.conn.protos;

import com.google.protobuf.e5_2;
import com.google.protobuf.i5;
import com.google.protobuf.ra;
import com.google.protobuf.u4_2;
import com.google.protobuf.ud;
import com.google.protobuf.x_2;
import com.google.protobuf.ya;

import java.util.List;
import java.util.Map;

public interface OTAStateOrBuilder extends ya {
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

    String getMsg();

    x_2 getMsgBytes();

    e5_2 getOneofFieldDescriptor(i5 oneof);

    /**
     * No range is enforced here. Treat the value as meaningful only when hasProgress is true,
     * since an unset field reads as its default.
     */
    int getProgress();

    Object getRepeatedField(e5_2 field, int index);

    int getRepeatedFieldCount(e5_2 field);

    OTAState.StateType getType();

    @Override
    ud getUnknownFields();

    @Override
    boolean hasField(e5_2 field);

    /**
     * Distinguishes an absent message from a sent one, because getMsg yields a default when unset.
     */
    boolean hasMsg();

    boolean hasOneof(i5 oneof);

    boolean hasProgress();

    boolean hasType();

    @Override
    boolean isInitialized();
}
