/*
 * Read-only contract for navigation guidance. It carries a TurnType enum, the next road name and
 * the route name (each as String and as x_2), and int values for next distance, remaining
 * distance, remaining duration and progress percent. Every field is optional with its own
 * has-method, so an update may carry any subset.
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

public interface NavGuidanceInfoOrBuilder extends ya {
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

    int getNextDistanceM();

    String getNextRoadName();

    /**
     * Second accessor for the next road name, typed x_2 instead of String; both read the same
     * stored field.
     */
    x_2 getNextRoadNameBytes();

    e5_2 getOneofFieldDescriptor(i5 oneof);

    /**
     * This interface places no bound on the value, so any range check before display is left to
     * the caller.
     */
    int getProgressPercent();

    int getRemainDistanceM();

    int getRemainDurationS();

    Object getRepeatedField(e5_2 field, int index);

    int getRepeatedFieldCount(e5_2 field);

    String getRouteName();

    x_2 getRouteNameBytes();

    NavGuidanceInfo.TurnType getTurnType();

    @Override
    ud getUnknownFields();

    @Override
    boolean hasField(e5_2 field);

    boolean hasNextDistanceM();

    boolean hasNextRoadName();

    boolean hasOneof(i5 oneof);

    boolean hasProgressPercent();

    boolean hasRemainDistanceM();

    boolean hasRemainDurationS();

    boolean hasRouteName();

    /**
     * getTurnType yields a default constant when unset, so check this before rendering a turn.
     */
    boolean hasTurnType();

    @Override
    boolean isInitialized();
}
