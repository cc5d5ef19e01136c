/*
 * Read-only contract for user profile data: optional ints for age, height and weight and an
 * optional boolean, female. Each field has its own presence flag, so a profile may supply any
 * subset.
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

public interface SetUserInfoOrBuilder extends ya {
    List findInitializationErrors();

    int getAge();

    @Override
    Map getAllFields();

    @Override
    ra getDefaultInstanceForType();

    @Override
    u4_2 getDescriptorForType();

    /**
     * An unset field reads as false by default, so this value is meaningful only when hasFemale is
     * true.
     */
    boolean getFemale();

    @Override
    Object getField(e5_2 field);

    int getHeight();

    String getInitializationErrorString();

    e5_2 getOneofFieldDescriptor(i5 oneof);

    Object getRepeatedField(e5_2 field, int index);

    int getRepeatedFieldCount(e5_2 field);

    @Override
    ud getUnknownFields();

    /**
     * The int is returned as stored, and nothing here checks its range or units.
     */
    int getWeight();

    boolean hasAge();

    boolean hasFemale();

    @Override
    boolean hasField(e5_2 field);

    boolean hasHeight();

    boolean hasOneof(i5 oneof);

    boolean hasWeight();

    @Override
    boolean isInitialized();
}
