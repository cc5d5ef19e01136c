/*
 * Read-only contract for a list of route options. It holds a repeated Item field, readable by
 * index, as a list or as ItemOrBuilder views, plus two optional scalars: a selected TravelMode and
 * an int travel mode count.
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

public interface NavRouteOptionListOrBuilder extends ya {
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

    e5_2 getOneofFieldDescriptor(i5 oneof);

    Object getRepeatedField(e5_2 field, int index);

    int getRepeatedFieldCount(e5_2 field);

    NavRouteOptionList.TravelMode getSelectedMode();

    /**
     * This is a separately stored optional field, not derived from the items. Nothing here keeps
     * it equal to getItemsCount().
     */
    int getTravelModeCount();

    @Override
    ud getUnknownFields();

    @Override
    boolean hasField(e5_2 field);

    boolean hasOneof(i5 oneof);

    boolean hasSelectedMode();

    boolean hasTravelModeCount();

    @Override
    boolean isInitialized();
}
