/*
 * Read-only contract for a connection status message with four optional fields: A2dp, Bt, Edr and
 * Hfp states. All four share the ConnectState enum, and each has its own presence flag, so one
 * message may report any subset of them.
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

public interface NewBtStateOrBuilder extends ya {
    List findInitializationErrors();

    /**
     * An unset field still returns a default ConnectState constant, so check hasA2DpState before
     * trusting it.
     */
    NewBtState.ConnectState getA2DpState();

    @Override
    Map getAllFields();

    NewBtState.ConnectState getBtState();

    @Override
    ra getDefaultInstanceForType();

    @Override
    u4_2 getDescriptorForType();

    NewBtState.ConnectState getEdrState();

    @Override
    Object getField(e5_2 field);

    NewBtState.ConnectState getHfpState();

    String getInitializationErrorString();

    e5_2 getOneofFieldDescriptor(i5 oneof);

    Object getRepeatedField(e5_2 field, int index);

    int getRepeatedFieldCount(e5_2 field);

    @Override
    ud getUnknownFields();

    /**
     * Presence is tracked per field. Setting one state never marks another present, so the four
     * checks must be made one by one.
     */
    boolean hasA2DpState();

    boolean hasBtState();

    boolean hasEdrState();

    @Override
    boolean hasField(e5_2 field);

    boolean hasHfpState();

    boolean hasOneof(i5 oneof);

    @Override
    boolean isInitialized();
}
