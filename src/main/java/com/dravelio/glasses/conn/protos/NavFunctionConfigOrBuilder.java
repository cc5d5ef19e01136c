/*
 * Read-only contract for a navigation function setting made of one optional boolean, nav, plus the
 * reflective and initialization accessors every message interface here declares.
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

public interface NavFunctionConfigOrBuilder extends ya {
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

    /**
     * An unset field also yields a default value, so false alone does not prove the flag was sent
     * as false.
     */
    boolean getNav();

    e5_2 getOneofFieldDescriptor(i5 oneof);

    Object getRepeatedField(e5_2 field, int index);

    int getRepeatedFieldCount(e5_2 field);

    @Override
    ud getUnknownFields();

    @Override
    boolean hasField(e5_2 field);

    /**
     * Pair this with getNav to tell "explicitly off" apart from "not specified".
     */
    boolean hasNav();

    boolean hasOneof(i5 oneof);

    @Override
    boolean isInitialized();
}
