/*
 * Read-only contract for a music control message with one optional field, action. Implementers
 * also supply the reflective accessors keyed by e5_2 or i5, the default instance, the descriptor,
 * the unknown-field set and the initialization checks.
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

public interface MusicCtrlOrBuilder extends ya {
    List findInitializationErrors();

    MusicCtrl.MusicAction getAction();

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

    @Override
    ud getUnknownFields();

    /**
     * getAction yields a default value even when the field was never set, so call this first to
     * tell a sent action from an absent one.
     */
    boolean hasAction();

    @Override
    boolean hasField(e5_2 field);

    boolean hasOneof(i5 oneof);

    @Override
    boolean isInitialized();
}
