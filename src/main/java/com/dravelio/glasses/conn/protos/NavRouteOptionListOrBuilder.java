/*
 * Read-only contract for a list of route options. It holds a repeated Item field, readable by
 * index, as a list or as ItemOrBuilder views, plus two optional scalars: a selected TravelMode and
 * an int travel mode count.
 */
package com.dravelio.glasses.conn.protos;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;
import java.util.Map;

public interface NavRouteOptionListOrBuilder extends MessageOrBuilder {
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
     * Valid indexes run from 0 to getItemsCount() minus one. With three items, getItems(2) is the
     * last and getItems(3) is out of range.
     */
    NavRouteOptionList.Item getItems(int index);

    int getItemsCount();

    List<NavRouteOptionList.Item> getItemsList();

    NavRouteOptionList.ItemOrBuilder getItemsOrBuilder(int index);

    /**
     * The wildcard type lets callers read entries through ItemOrBuilder whether the list holds
     * built items or builders.
     */
    List<? extends NavRouteOptionList.ItemOrBuilder> getItemsOrBuilderList();

    Descriptors.FieldDescriptor getOneofFieldDescriptor(Descriptors.OneofDescriptor oneof);

    Object getRepeatedField(Descriptors.FieldDescriptor field, int index);

    int getRepeatedFieldCount(Descriptors.FieldDescriptor field);

    NavRouteOptionList.TravelMode getSelectedMode();

    /**
     * This is a separately stored optional field, not derived from the items. Nothing here keeps
     * it equal to getItemsCount().
     */
    int getTravelModeCount();

    @Override
    UnknownFieldSet getUnknownFields();

    @Override
    boolean hasField(Descriptors.FieldDescriptor field);

    boolean hasOneof(Descriptors.OneofDescriptor oneof);

    boolean hasSelectedMode();

    boolean hasTravelModeCount();

    @Override
    boolean isInitialized();
}
