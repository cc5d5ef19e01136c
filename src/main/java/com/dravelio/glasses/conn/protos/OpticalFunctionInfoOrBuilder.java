/*
 * Read-only contract for a message with one optional field, type, which is a boolean here rather
 * than an enum as in other messages of this package.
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

public interface OpticalFunctionInfoOrBuilder extends ya {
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

    /**
     * Returns the default value when the field is unset; hasType tells that case apart from a
     * stored false.
     */
    boolean getType();

    @Override
    ud getUnknownFields();

    @Override
    boolean hasField(e5_2 field);

    boolean hasOneof(i5 oneof);

    boolean hasType();

    /**
     * Reports whether any required fields are all present. The error list and string methods above
     * describe what is missing when this returns false.
     */
    @Override
    boolean isInitialized();
}
