/*
 * UUIDs the link looks up by value: the standard Client Characteristic Configuration descriptor,
 * written to switch notifications on.
 */
package com.dravelio.ble;

import java.util.UUID;

public class BleUuids {

    public static final UUID CLIENT_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
