/*
 * Read-only contract for navigation search results. It holds a repeated NavSearchPoi field,
 * readable by index, as a list or as NavSearchPoiOrBuilder views, plus an optional int result
 * count with its own presence flag.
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

public interface NavSearchResultOrBuilder extends ya {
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
     * The index must satisfy 0 <= index < getItemsCount(). With an empty list no index is valid.
     */
    NavSearchResult.NavSearchPoi getItems(int index);

    int getItemsCount();

    List<NavSearchResult.NavSearchPoi> getItemsList();

    NavSearchResult.NavSearchPoiOrBuilder getItemsOrBuilder(int index);

    List<? extends NavSearchResult.NavSearchPoiOrBuilder> getItemsOrBuilderList();

    e5_2 getOneofFieldDescriptor(i5 oneof);

    Object getRepeatedField(e5_2 field, int index);

    int getRepeatedFieldCount(e5_2 field);

    /**
     * The count is stored on its own and is not computed from the items. It may differ from
     * getItemsCount(), so use getItemsCount() when iterating.
     */
    int getResultCount();

    @Override
    ud getUnknownFields();

    @Override
    boolean hasField(e5_2 field);

    boolean hasOneof(i5 oneof);

    /**
     * Presence applies only to the count field. The repeated items have no has-method, and an
     * empty list stands for absence.
     */
    boolean hasResultCount();

    @Override
    boolean isInitialized();
}
