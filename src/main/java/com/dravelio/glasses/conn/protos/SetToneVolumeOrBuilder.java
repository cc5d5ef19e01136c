/*
 * Read-only contract for a volume setting holding one optional int, volume, with its presence flag
 * and the shared reflective and initialization accessors.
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

public interface SetToneVolumeOrBuilder extends ya {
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

    @Override
    ud getUnknownFields();

    /**
     * No range is enforced by this interface. An unset field reads as the default, so check
     * hasVolume before applying it.
     */
    int getVolume();

    @Override
    boolean hasField(e5_2 field);

    boolean hasOneof(i5 oneof);

    boolean hasVolume();

    /**
     * Reports whether any required fields are all set. findInitializationErrors names the ones
     * that are missing.
     */
    @Override
    boolean isInitialized();
}
