/*
 * Read-only contract for navigation search results. It holds a repeated NavSearchPoi field,
 * readable by index, as a list or as NavSearchPoiOrBuilder views, plus an optional int result
 * count with its own presence flag.
 */
package com.dravelio.glasses.conn.protos;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;
import java.util.Map;

public interface NavSearchResultOrBuilder extends MessageOrBuilder {
    List findInitializationErrors();

    @Override
    Map getAllFields();

    @Override
    Message getDefaultInstanceForType();

    @Override
    Descriptors.Descriptor getDescriptorForType();

    @Override
    Object getField(Descriptors.FieldDescriptor field);

    String getInitializationErrorString();

    /**
     * The index must satisfy 0 <= index < getItemsCount(). With an empty list no index is valid.
     */
    NavSearchResult.NavSearchPoi getItems(int index);

    int getItemsCount();

    List<NavSearchResult.NavSearchPoi> getItemsList();

    NavSearchResult.NavSearchPoiOrBuilder getItemsOrBuilder(int index);

    List<? extends NavSearchResult.NavSearchPoiOrBuilder> getItemsOrBuilderList();

    Descriptors.FieldDescriptor getOneofFieldDescriptor(Descriptors.OneofDescriptor oneof);

    Object getRepeatedField(Descriptors.FieldDescriptor field, int index);

    int getRepeatedFieldCount(Descriptors.FieldDescriptor field);

    /**
     * The count is stored on its own and is not computed from the items. It may differ from
     * getItemsCount(), so use getItemsCount() when iterating.
     */
    int getResultCount();

    @Override
    UnknownFieldSet getUnknownFields();

    @Override
    boolean hasField(Descriptors.FieldDescriptor field);

    boolean hasOneof(Descriptors.OneofDescriptor oneof);

    /**
     * Presence applies only to the count field. The repeated items have no has-method, and an
     * empty list stands for absence.
     */
    boolean hasResultCount();

    @Override
    boolean isInitialized();
}
