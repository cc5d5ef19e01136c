/*
 * Read-only contract for a package description with four optional fields: a PackageType enum, a
 * path (as String and as x_2), and two ints, size and crc. Each field carries its own presence
 * flag, and the shared reflective and initialization accessors complete the interface.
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

public interface OTAPackageInfoOrBuilder extends ya {
    List findInitializationErrors();

    @Override
    Map getAllFields();

    /**
     * The value is a signed Java int. A stored value with the top bit set reads as negative, so
     * compare it bit for bit.
     */
    int getCrc();

    @Override
    ra getDefaultInstanceForType();

    @Override
    u4_2 getDescriptorForType();

    @Override
    Object getField(e5_2 field);

    String getInitializationErrorString();

    e5_2 getOneofFieldDescriptor(i5 oneof);

    String getPath();

    /**
     * Reads the same path field as getPath, typed x_2.
     */
    x_2 getPathBytes();

    Object getRepeatedField(e5_2 field, int index);

    int getRepeatedFieldCount(e5_2 field);

    int getSize();

    OTAPackageInfo.PackageType getType();

    @Override
    ud getUnknownFields();

    boolean hasCrc();

    @Override
    boolean hasField(e5_2 field);

    boolean hasOneof(i5 oneof);

    boolean hasPath();

    boolean hasSize();

    boolean hasType();

    @Override
    boolean isInitialized();
}
