/*
 * Takes GlassesTestBase's connect() and the glasses object through scanning, connection state,
 * queries with their replies and pushes, and the MessageSender queue's handling of refusals,
 * timeouts, unknown message types and a late write completion. Each test issues calls on
 * connection and advances the main looper with idle so that replies and timers fire. It then
 * checks what the listeners collected.
 */
package com.dravelio.glasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothProfile;

import com.dravelio.command2.CommandMessage;
import com.dravelio.command2.MessageSender;
import com.dravelio.glasses.conn.protos.BatteryInfo;
import com.dravelio.glasses.conn.protos.RunningStatus;
import com.dravelio.glasses.conn.protos.VersionInfo;
import com.dravelio.glasses.scan.bean.CRPScanDevice;
import com.dravelio.glasses.scan.callback.CRPScanCallback;
import com.dravelio.license.LicenseManager;
import com.dravelio.util.ByteUtils2;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import glasses.GlassesStandIn;

/** Scan, connect, ready, disconnect, and the reply rules every command rests on. */
public class GlassesLinkTest extends GlassesTestBase {

    @Test
    public void scanFindsEveryGlassesInRange() {
        // A second powered glasses at another address, alongside the one setUp made, so the scan
        // should report two devices.
        new GlassesStandIn(context, "C0:FF:EE:00:00:02", "MY Glasses 2");
        List<String> seen = new ArrayList<>();
        List<List<CRPScanDevice>> completed = new ArrayList<>();
        CRPBleClient client = CRPBleClient.create(context);
        // idle(1500) runs past the 1000 handed to scanDevice, by which point each device has been
        // reported once and onScanComplete has fired exactly once with both.
        assertTrue(client.scanDevice(new CRPScanCallback() {
            @Override
            public void onScanning(CRPScanDevice device) {
                seen.add(device.getDevice().getAddress());
            }

            @Override
            public void onScanComplete(List<CRPScanDevice> devices) {
                // Copies the list so the check sees the devices as they were at completion.
                completed.add(new ArrayList<>(devices));
            }
        }, 1000));
        idle(1500);
        assertEquals(2, seen.size());
        assertTrue(seen.contains(ADDRESS));
        assertEquals(1, completed.size());
        assertEquals(2, completed.get(0).size());
    }

    @Test
    public void connectReadyAndDisconnectTellTheStateListener() {
        connect();
        assertTrue(device.isConnected());
        assertTrue(glasses.isConnected());
        assertEquals(List.of(BluetoothProfile.STATE_CONNECTED), states);
        // on ready the licence flow starts (without credentials it stops at its own check)
        assertEquals(LicenseManager.LicenseState.READY, LicenseManager.getInstance().state);

        device.disconnect();
        idle(100);
        assertFalse(device.isConnected());
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, (int) states.get(states.size() - 1));
        assertEquals(LicenseManager.LicenseState.DISCONNECTED, LicenseManager.getInstance().state);

        // a listener set after connect is told CONNECTED; the glasses dropping the link is told too
        states.clear();
        connect();
        assertEquals(List.of(BluetoothProfile.STATE_CONNECTED), states);
        glasses.dropLink();
        idle(100);
        assertEquals(List.of(BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_DISCONNECTED), states);
        assertFalse(device.isConnected());
    }

    @Test
    public void batteryQueryAndPush() {
        connect();
        List<BatteryInfo> battery = new ArrayList<>();
        connection.setBatteryListener(battery::add);
        // The reply to this query is the first entry, level 87, and the push then adds level 41
        // with charging set, through the same listener.
        connection.queryBattery();
        idle(200);
        glasses.pushBattery(41, true);
        idle(200);
        // a stray notification that starts no frame dispatches nothing
        glasses.pushRaw(new byte[]{0x01, 0x02, 0x03});
        idle(200);
        // Two entries, the reply and the push; the raw bytes added none.
        assertEquals(2, battery.size());
        assertEquals(87, battery.get(0).getLvl());
        assertEquals(41, battery.get(1).getLvl());
        assertTrue(battery.get(1).getCharging());
    }

    @Test
    public void anEmptyPayloadReadsAsTheMessageDefaults() {
        connect();
        List<BatteryInfo> battery = new ArrayList<>();
        List<Boolean> btEnabled = new ArrayList<>();
        connection.setBatteryListener(battery::add);
        // Leaves the BT-enabled query unanswered, so the empty push under the same key below acts
        // as its reply.
        glasses.ignore(0xFF, 6);
        connection.queryDeviceBTEnabledState(btEnabled::add);
        idle(300);
        // Both empty payloads parse to the protobuf defaults: false for the BT answer and level 0
        // for the battery push.
        glasses.push(0xFF, 6, new byte[0]);
        glasses.push(1, 1, new byte[0]);
        idle(300);
        assertEquals(List.of(false), btEnabled);
        assertEquals(1, battery.size());
        assertEquals(0, battery.get(0).getLvl());
        // the BT request has ended, so the next one is taken
        connection.queryDeviceBTEnabledState(btEnabled::add);
        idle(300);
        glasses.push(0xFF, 6, new byte[0]);
        idle(300);
        assertEquals(List.of(false, false), btEnabled);
    }

    @Test
    public void versionAndDeviceIdQueries() {
        connect();
        List<String> answers = new ArrayList<>();
        connection.queryDeviceVersion(VersionInfo.VersionType.VerFirmware, info -> answers.add(info.getVer()));
        connection.queryDeviceVersion(VersionInfo.VersionType.VerGithash, info -> answers.add(info.getVer()));
        connection.queryDeviceId(answers::add);
        idle(500);
        // Answers are expected in the order the queries were issued, and the id is the uuid bytes
        // formatted by ByteUtils2.toIdString.
        assertEquals(List.of(glasses.state.firmware, glasses.state.githash,
                ByteUtils2.toIdString(glasses.state.uuid)), answers);
    }

    @Test
    public void runningStatusMediaCountAndWearState() {
        connect();
        List<RunningStatus> running = new ArrayList<>();
        List<Integer> pictures = new ArrayList<>();
        List<Boolean> worn = new ArrayList<>();
        connection.setFeatureActiveStateListener(running::add);
        connection.setMediaFileChangeListener(info -> pictures.add(info.getPhotoCount()));
        connection.setWearStateChangeListener(worn::add);
        connection.queryFeatureActiveState();
        connection.queryNewMediaFile();
        connection.queryDeviceWearState();
        idle(300);
        glasses.pushWearState(true);
        idle(100);
        assertEquals(1, running.size());
        assertFalse(running.get(0).getVideoRecording());
        assertEquals(List.of(glasses.state.pictures), pictures);
        // Two trues: one from the query's reply and one from pushWearState.
        assertEquals(List.of(true, true), worn);
    }

    @Test
    public void aCommandTheGlassesRefuseReportsTheirCode() {
        connect();
        // The glasses refuse the next command under (2, 18) with code 7, and the name command is
        // expected to be that one; onFailure stores 7 as given because it is not 0.
        glasses.failNext(2, 18, 7, "name too long");
        Result result = new Result();
        connection.sendDeviceName("Glasses of someone with a long name", result);
        idle(300);
        assertEquals(List.of(7), result.results);
    }

    @Test
    public void anUnansweredCommandFailsAfterTheTimeoutAndTheQueueGoesOn() {
        connect();
        // Leaves syncTime unanswered, so sendDeviceName waits in the queue behind it.
        glasses.ignore(2, 3);
        Result unanswered = new Result();
        Result next = new Result();
        connection.syncTime(unanswered);
        connection.sendDeviceName("G", next);
        // After 4 s the 5 s reply timeout has not fired, so neither result exists yet. By 6 s
        // syncTime has failed with -1, and the queued name command has gone out and succeeded.
        idle(4000);
        assertTrue(unanswered.results.isEmpty());
        assertTrue(next.results.isEmpty());
        idle(2000);
        assertEquals(List.of(-1), unanswered.results);
        assertEquals(List.of(0), next.results);
    }

    @Test
    public void aMessageOfUnknownTypeIsDroppedAndTheQueueGoesOn() {
        connect();
        List<BatteryInfo> battery = new ArrayList<>();
        connection.setBatteryListener(battery::add);
        // Sent straight to MessageSender with type 7, which it does not recognise. idle(6000)
        // outlasts the 5 s reply timeout, and both battery queries must still yield an entry.
        MessageSender.getInstance().sendMessage(new CommandMessage(new byte[]{0x4d, 0x59, 0, 0, 1, 1}, 7,
                CommandMessage.Priority.NORMAL));
        connection.queryBattery();
        idle(6000);
        connection.queryBattery();
        idle(300);
        assertEquals(2, battery.size());
    }

    @Test
    public void aWriteEndingRightAfterATimeoutLetsLaterRepliesThrough() {
        connect();
        List<BatteryInfo> battery = new ArrayList<>();
        connection.setBatteryListener(battery::add);
        // Leaves the battery query (1, 1) unanswered, so the sender sits waiting for its reply.
        glasses.ignore(1, 1);
        connection.queryBattery();
        // Steps the looper 50 ms at a time, at most 150 times (7.5 s), and stops once
        // awaitingResponse reads true.
        for (int i = 0; i < 150 && !MessageSender.getInstance().awaitingResponse; i++) {
            idle(50);
        }
        // a data write completes in the short delay after the timeout
        MessageSender.getInstance().onWriteCompleted(CommandMessage.TYPE_DATA);
        idle(300);
        glasses.pushBattery(41, true);
        idle(200);
        // One entry only: the ignored query never got a reply, and the push after the late write
        // completion must still be delivered.
        assertEquals(1, battery.size());
    }
}
