/*
 * Covers the connection lifecycle: connecting, refusing a second connect, disconnecting,
 * reconnecting to the saved address, reconnecting when Bluetooth turns on, forgetting the pairing,
 * and connecting again after the activity is detached and reattached. The checks read the printed
 * replies and the connection-state events.
 */
package com.dravelio.dravelio_glasses_ble_plugin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.dravelio.dravelio_glasses_ble_plugin.common.ConnectionPreferences;
import com.dravelio.dravelio_glasses_ble_plugin.example.PluginHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class ConnectionTest extends PluginTestBase {

    @Test
    public void connectDisconnectAndReconnect() throws Exception {
        connect();
        // The second connect is made while already connected and is refused. The 1500 ms wait lets
        // reconnect finish before the last getConnectedDevices.
        List<String> printed = run("method_glasses getConnectedDevices",
                "method_connection connect {\"connectInfo\": \"{\\\"address\\\":\\\"C0:FF:EE:00:00:01\\\"}\"}",
                "method_connection disconnect",
                "wait 300",
                "method_glasses getConnectedDevices",
                "method_connection reconnect",
                "wait 1500",
                "method_glasses getConnectedDevices");
        // This checks host.lines rather than printed, because the connectState 2 event was printed
        // during connect(), before this run.
        assertPrinted(host.lines, "event event_connection_state {\"connectState\":2,\"autoConnect\":true}");
        assertPrinted(printed, "reply method_glasses getConnectedDevices success [{\"address\":\"C0:FF:EE:00:00:01\",\"name\":\"MY Glasses\"}]");
        assertPrinted(printed, "reply method_connection connect error DEVICE_IS_CONNECTED device connected null");
        assertPrinted(printed, "reply method_connection disconnect success true");
        assertPrinted(printed, "event event_connection_state {\"connectState\":0,\"autoConnect\":true}");
        assertPrinted(printed, "reply method_glasses getConnectedDevices success []");
        assertPrinted(printed, "reply method_connection reconnect success null");
        // Checking the last line matters: the first getConnectedDevices prints the same text, so
        // assertPrinted alone would pass even if reconnect had failed.
        assertEquals("reply method_glasses getConnectedDevices success [{\"address\":\"C0:FF:EE:00:00:01\",\"name\":\"MY Glasses\"}]",
                printed.get(printed.size() - 1));
    }

    @Test
    public void bluetoothTurnedOnReconnectsToTheSavedGlasses() throws Exception {
        connect();
        run("method_connection disconnect", "wait 300");
        // A STATE_ON broadcast alone brings the saved glasses back. The 4500 ms wait gives that
        // reconnect time to finish.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        List<String> printed = run("wait 4500", "method_glasses getConnectedDevices");
        assertPrinted(printed, "event event_connection_state {\"connectState\":2,\"autoConnect\":true}");
        assertPrinted(printed, "reply method_glasses getConnectedDevices success [{\"address\":\"C0:FF:EE:00:00:01\",\"name\":\"MY Glasses\"}]");
    }

    @Test
    public void clearPairInfoForgetsTheSavedGlasses() throws Exception {
        connect();
        List<String> printed = run("method_glasses clearPairInfo", "method_connection disconnect", "wait 300",
                "method_connection reconnect");
        assertPrinted(printed, "reply method_glasses clearPairInfo success true");
        // After clearPairInfo, reconnect fails the same way as when no address was ever saved.
        assertPrinted(printed, "reply method_connection reconnect error INVALID_ARGUMENT No saved device address for reconnect null");
    }

    @Test
    public void connectWorksAfterDetachingDuringTheDelayedReconnect() throws Exception {
        // A saved address is given to initialize, and then the activity is detached and reattached
        // with no wait line in between. connect() asserts that a later connect still succeeds.
        ConnectionPreferences.getInstance(RuntimeEnvironment.getApplication()).saveConnectionInfo(PluginHost.GLASSES);
        run("method_connection initialize");
        host.plugin.onDetachedFromActivity();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        host.plugin.onAttachedToActivity(() -> activity);
        connect();
    }
}
