/*
 * Base for the plugin's tests: each test starts the plugin the way the host example does
 * (PluginHost) and drives it through its channels with script lines. The plugin keeps its state in
 * process-wide singletons, which Robolectric does not reset between tests, so they are put back to
 * their first state before each test.
 */
package com.dravelio.dravelio_glasses_ble_plugin;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dravelio.dravelio_glasses_ble_plugin.common.ConnectionPreferences;
import com.dravelio.dravelio_glasses_ble_plugin.conncet.BleClientHelper;
import com.dravelio.dravelio_glasses_ble_plugin.conncet.DeviceConnectHelper;
import com.dravelio.dravelio_glasses_ble_plugin.event.ConnEveChlRegister;
import com.dravelio.dravelio_glasses_ble_plugin.event.LiveUrlHandler;
import com.dravelio.dravelio_glasses_ble_plugin.example.PluginHost;
import com.dravelio.dravelio_glasses_ble_plugin.method.ConnectionMethodHandler;
import com.dravelio.dravelio_glasses_ble_plugin.receiver.BLEStateReceiver;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// MessageSender times its reply timeout with System.currentTimeMillis: instrumented, it follows
// the looper's clock.
@Config(instrumentedPackages = "com.dravelio.command2")
public abstract class PluginTestBase {
    protected PluginHost host;

    @Before
    public void startPlugin() throws Exception {
        ConnectionMethodHandler handler = ConnectionMethodHandler.getInstance();
        handler.subscriptions.clear();
        handler.initialized = false;
        handler.connection = null;
        handler.connecting.set(false);
        DeviceConnectHelper.getInstance().crpBleDevice = null;
        DeviceConnectHelper.getInstance().crpBleConnection = null;
        DeviceConnectHelper.getInstance().connected = false;
        BleClientHelper.Holder.instance.initialized = false;
        BleClientHelper.Holder.instance.bleClient = null;
        BleClientHelper.Holder.instance.appContext = null;
        BLEStateReceiver.sRegistered = false;
        ConnectionPreferences.instance = null;
        ConnEveChlRegister.instance.subscriptions.clear();
        ConnEveChlRegister.instance.defaultConnHandlerList.clear();
        LiveUrlHandler.instance.cachedLiveUrl = null;

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new PluginHost(activity, new PrintStream(OutputStream.nullOutputStream()));
    }

    @After
    public void stopStandIns() {
        host.glasses.powerOff();
        host.otherGlasses.powerOff();
        host.stop();
    }

    /** initialize and connect to the first glasses, as the app does. */
    protected void connect() throws Exception {
        assertPrinted(run("method_connection initialize",
                        "method_connection connect {\"connectInfo\": \"{\\\"address\\\":\\\"" + PluginHost.GLASSES + "\\\"}\"}",
                        "wait 1500"),
                "reply method_connection connect success null");
    }

    /** Runs script lines and returns the lines printed meanwhile. */
    protected List<String> run(String... script) throws Exception {
        int from = host.lines.size();
        host.runScript(Arrays.asList(script));
        synchronized (host) {
            return new ArrayList<>(host.lines.subList(from, host.lines.size()));
        }
    }

    protected static void assertPrinted(List<String> printed, String expected) {
        assertTrue("expected \"" + expected + "\" in " + printed, printed.contains(expected));
    }

    protected static void assertPrintedStart(List<String> printed, String prefix) {
        for (String line : printed) {
            if (line.startsWith(prefix)) {
                return;
            }
        }
        assertTrue("expected a line starting \"" + prefix + "\" in " + printed, false);
    }
}
