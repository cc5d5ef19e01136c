/*
 * Gives the glasses tests a shared Robolectric setup. Each test gets a fresh GlassesStandIn at
 * ADDRESS, and teardown disconnects any device that connect() made before powering the glasses
 * off. Time moves only when a test calls idle, which advances the main looper's clock so that
 * queued callbacks and timers run. connect() wires states to the connection so tests can check the
 * order of connection states.
 */
package com.dravelio.glasses;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dravelio.glasses.conn.CRPBleConnection;
import com.dravelio.glasses.conn.CRPBleDevice;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import glasses.GlassesStandIn;

/**
 * Each test starts at CRPBleClient.create and goes through CRPBleDevice.connect() and the
 * CRPBleConnection it returns, against the glasses stand-in.
 */
@RunWith(RobolectricTestRunner.class)
// MessageSender times its 5 s reply timeout with System.currentTimeMillis: instrumented, it
// follows the looper's clock.
@Config(instrumentedPackages = "com.dravelio.command2")
public abstract class GlassesTestBase {

    static final String ADDRESS = "C0:FF:EE:00:00:01";

    Context context;
    GlassesStandIn glasses;
    CRPBleDevice device;
    CRPBleConnection connection;
    /**
     * Filled by the listener that connect() sets; tests that connect twice clear it in between.
     */
    final List<Integer> states = new ArrayList<>();

    /** Records a command's result. */
    static class Result implements CRPCommandCallback {
        final List<Integer> results = new ArrayList<>();

        @Override
        public void onSuccess() {
            results.add(0);
        }

        @Override
        public void onFailure(int code) {
            // A code of 0 would be indistinguishable from the 0 that onSuccess adds, so it is
            // stored as Integer.MIN_VALUE.
            results.add(code == 0 ? Integer.MIN_VALUE : code);
        }
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        glasses = new GlassesStandIn(context, ADDRESS, "MY Glasses");
    }

    @After
    public void tearDown() {
        // device is still null when a test never called connect().
        if (device != null) {
            device.disconnect();
            idle(100);
        }
        glasses.powerOff();
    }

    CRPBleConnection connect() {
        device = CRPBleClient.create(context).getBleDevice(ADDRESS);
        connection = device.connect();
        connection.setConnectionStateListener(states::add);
        // One second of looper time for the link to come up before the test starts issuing
        // commands.
        idle(1000);
        return connection;
    }

}
