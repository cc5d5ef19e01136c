/*
 * Read-only contract for a language setting with an optional int language and an optional
 * supportLang field typed x_2, each with a presence flag.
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

public interface SetLanguageInfoOrBuilder extends ya {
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
     * The int is returned as stored, and nothing in this interface maps it to a language or checks
     * its range.
     */
    int getLanguage();

    e5_2 getOneofFieldDescriptor(i5 oneof);

    Object getRepeatedField(e5_2 field, int index);

    int getRepeatedFieldCount(e5_2 field);

    /**
     * Unlike the text fields elsewhere in this package, this field has no String accessor, so its
     * contents reach callers only in x_2 form.
     */
    x_2 getSupportLang();

    @Override
    ud getUnknownFields();

    @Override
    boolean hasField(e5_2 field);

    boolean hasLanguage();

    boolean hasOneof(i5 oneof);

    boolean hasSupportLang();

    @Override
    boolean isInitialized();
}
