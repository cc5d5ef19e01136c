/*
 * Checks that the channels refuse bad calls with the expected error code and message. Before
 * connecting, calls that need a device return DEVICE_NOT_CONNECTED. After connecting, missing or
 * unsupported arguments are named per argument, and unknown methods give notImplemented. With
 * Bluetooth disabled, glasses calls give BLE_UN_ENABLE. Each whole list is compared with
 * assertEquals, so the order of replies is fixed too.
 */
package com.dravelio.dravelio_glasses_ble_plugin;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;

import java.util.Arrays;

import org.junit.Test;

public class ChannelErrorsTest extends PluginTestBase {

    @Test
    public void callsWithoutArgumentsOrConnectionAreRefused() throws Exception {
        // No wait lines are needed, because each refusal is printed while its own line runs. A
        // connectInfo of "null" passes the missing-argument check but yields no connect bean,
        // hence INVALID_ARGUMENT. startScan fails here because initialize has not run.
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

    @Test
    public void connectedCallsWithMissingOrUnsupportedArgumentsAreRefused() throws Exception {
        connect();
        // versionType 3 is refused, while types 1 and 2 succeed in DeviceCommandsTest.
        // cancelDownload with no download running answers success false rather than an error.
        assertEquals(Arrays.asList(
                "reply method_connection queryDeviceVersion error MISSING_ARGUMENT versionType is null null",
                "reply method_connection queryDeviceVersion error ARGUMENT_NOT_SUPPORT version type not support type:3 null",
                "reply method_connection someCall notImplemented",
                "reply method_glasses takePhoto error MISSING_ARGUMENT photoMode is null null",
                "reply method_glasses takePhoto error INVALID_ARGUMENT invalid photoMode: 99 null",
                "reply method_glasses downloadMediaFilesToDir error MISSING_ARGUMENT targetDir is null null",
                "reply method_glasses startOTA error SDK_NOT_SUPPORTED Android SDK not Supported null",
                "reply method_glasses getFileSyncType error SDK_NOT_SUPPORTED Android SDK not Supported null",
                "reply method_glasses cancelDownload success false",
                "reply method_glasses someCall notImplemented"),
                run("method_connection queryDeviceVersion",
                        "method_connection queryDeviceVersion {\"versionType\": 3}",
                        "method_connection someCall",
                        "method_glasses takePhoto",
                        "method_glasses takePhoto {\"photoMode\": 99}",
                        "method_glasses downloadMediaFilesToDir",
                        "method_glasses startOTA",
                        "method_glasses getFileSyncType",
                        "method_glasses cancelDownload",
                        "method_glasses someCall"));
    }

    @Test
    public void glassesCallsWithBluetoothOffAreRefused() throws Exception {
        connect();
        // Bluetooth is switched off after connecting, so this reply comes from the Bluetooth check
        // even though a device is connected.
        BluetoothAdapter.getDefaultAdapter().disable();
        assertEquals(Arrays.asList("reply method_glasses takePhoto error BLE_UN_ENABLE ble un enable null"),
                run("method_glasses takePhoto {\"photoMode\": 0}"));
    }
}
