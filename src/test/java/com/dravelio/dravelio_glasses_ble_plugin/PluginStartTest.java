/*
 * Checks plugin start-up: attaching registers the ten event channels in the order shown,
 * checkBluetoothEnable answers true, and initialize succeeds again when called a second time.
 */
package com.dravelio.dravelio_glasses_ble_plugin;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PluginStartTest extends PluginTestBase {

    @Test
    public void attachRegistersEveryEventChannelAndInitializeStartsTheClient() throws Exception {
        // The expected list is in alphabetical order of the constant names, and assertEquals
        // requires eventChannels to return exactly that order.
        assertEquals(Arrays.asList(
                ChannelNames.EVENT_ACTION_RESULT, ChannelNames.EVENT_AI_CONVERSATION,
                ChannelNames.EVENT_CONNECTION_STATE, ChannelNames.EVENT_DEVICE_BATTERY,
                ChannelNames.EVENT_LIVE_URL, ChannelNames.EVENT_MEDIA_FILE_COUNT,
                ChannelNames.EVENT_OTA_PROGRESS, ChannelNames.EVENT_RUNNING_STATUS,
                ChannelNames.EVENT_SCAN_DEVICE, ChannelNames.EVENT_TRANSLATE_AUDIO_DATA),
                host.messenger.eventChannels());
        // Calling initialize twice checks that a repeat call still answers success true.
        List<String> printed = run(
                "method_connection checkBluetoothEnable",
                "method_connection initialize",
                "method_connection initialize");
        assertEquals(Arrays.asList(
                "reply method_connection checkBluetoothEnable success true",
                "reply method_connection initialize success true",
                "reply method_connection initialize success true"), printed);
    }
}
