/*
 * Read-only contract for a navigation session command: an optional NavAction enum and an optional
 * request text, readable as String or x_2. The remaining methods are the shared reflective and
 * initialization accessors.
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

public interface NavSessionCtrlOrBuilder extends ya {
    List findInitializationErrors();

    NavSessionCtrl.NavAction getAction();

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

    String getRequestText();

    /**
     * Reads the same request text field as getRequestText, typed x_2.
     */
    x_2 getRequestTextBytes();

    @Override
    ud getUnknownFields();

    boolean hasAction();

    @Override
    boolean hasField(e5_2 field);

    boolean hasOneof(i5 oneof);

    /**
     * getRequestText yields a default value when unset, so this is the only way to tell absent
     * text from text that was sent.
     */
    boolean hasRequestText();

    @Override
    boolean isInitialized();
}
