package com.dravelio.dravelio_glasses_ble_plugin;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ChannelErrorsTest extends PluginTestBase {

    @Test
    public void callsWithoutArgumentsOrConnectionAreRefused() throws Exception {
        assertEquals(Arrays.asList(
                "reply method_connection connect error MISSING_ARGUMENT connectInfo is null null",
                "reply method_connection connect error INVALID_ARGUMENT connectBean is null null",
                "reply method_connection reconnect error INVALID_ARGUMENT No saved device address for reconnect null",
                "reply method_connection queryBattery error DEVICE_NOT_CONNECTED device not connected null",
                "reply method_connection someCall error DEVICE_NOT_CONNECTED device not connected null",
                "reply method_glasses takePhoto error DEVICE_NOT_CONNECTED device not connected null",
                "reply method_scan_device startScan error OPERATION_FAILED ble client not initialized null",
                "reply method_scan_device someCall notImplemented"),
                run("method_connection connect",
                        "method_connection connect {\"connectInfo\": \"null\"}",
                        "method_connection reconnect",
                        "method_connection queryBattery",
                        "method_connection someCall",
                        "method_glasses takePhoto {\"photoMode\": 0}",
                        "method_scan_device startScan",
                        "method_scan_device someCall"));
    }
}
