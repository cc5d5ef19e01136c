package com.dravelio.jieli;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.dravelio.app.AppContext;
import com.dravelio.ble.BleUuids;
import com.dravelio.gatt.GattConnection;
import com.dravelio.glasses.conn.listener.CRPOtaListener;
import com.jieli.jl_bt_ota.constant.BluetoothConstant;
import com.jieli.jl_bt_ota.impl.BluetoothOTAManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;

/**
 * JieLi OTA through OtaHelper and JieLiOtaManager over a second GATT link, against glasses that speak
 * the JieLi SDK stand-in's framing on the OTA service (played here by OtaLinkDevice).
 */
@RunWith(RobolectricTestRunner.class)
public class JieLiOtaTest {
    private static final String ADDRESS = "C0:11:22:33:44:55";

    private final List<String> events = new ArrayList<>();
    private byte[] firmware;
    private File file;
    private OtaLinkDevice glasses;

    private final CRPOtaListener listener = new CRPOtaListener() {
        @Override public void onProgressStarting() { events.add("starting"); }
        @Override public void onProgressChanged(int progress) { events.add("progress " + progress); }
        @Override public void onCompleted() { events.add("completed"); }
        @Override public void onError(int code, String message) { events.add("error " + code + " " + message); }
        @Override public void onDownloadStarting() { events.add("download starting"); }
        @Override public void onDownloadComplete() { events.add("download complete"); }
        @Override public void onAborted() { events.add("aborted"); }
    };

    @Before
    public void setUp() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        AppContext.setDeviceAddress(ADDRESS);
        firmware = new byte[5000];
        new Random(3).nextBytes(firmware);
        file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "jl-firmware.ufw");
        Files.write(file.toPath(), firmware);
    }

    @After
    public void tearDown() {
        OtaHelper.getInstance().release();
        CommandSender.getInstance().reset();
        GattConnection.getInstance().setOtherGatt(null);
    }

    private void startWith(boolean doubleBackup) {
        glasses = new OtaLinkDevice(doubleBackup);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setGattConnectionInterceptor(glasses::attach);
        OtaHelper.getInstance().start(file, listener);
    }

    private void runUntil(String event) {
        for (int i = 0; i < 600 && !events.contains(event); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void singleBackupUpgradeRunsLoaderThenFirmwareToCompletion() {
        startWith(false);
        runUntil("completed");

        assertEquals(2, glasses.stagesVerified.size());
        assertEquals(0, (int) glasses.stagesVerified.get(0));
        assertEquals(1, (int) glasses.stagesVerified.get(1));
        assertEquals(2, glasses.connections);
        assertArrayEquals(firmware, glasses.image);
        assertEquals("starting", events.get(0));
        assertTrue(events.contains("download starting"));
        assertTrue(events.indexOf("download complete") < events.indexOf("completed"));
        assertEquals("progress 100", events.get(events.indexOf("download complete") - 1));
        assertEquals("completed", events.get(events.size() - 1));
        assertFalse(OtaHelper.getInstance().hasActiveSession());
    }

    @Test
    public void cancelMidwayAbortsAndStopsTheTransfer() {
        startWith(true);
        for (int i = 0; i < 300 && glasses.received < firmware.length / 2; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(glasses.received > 0);
        OtaHelper.getInstance().cancel();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        assertEquals("aborted", events.get(events.size() - 1));
        assertEquals(1, events.stream().filter("aborted"::equals).count());
        assertTrue(glasses.cancelled);
        assertTrue(glasses.stagesVerified.isEmpty());
        assertTrue(glasses.received < firmware.length);
        assertFalse(OtaHelper.getInstance().hasActiveSession());
    }

    /** The glasses' side of the OTA link, answering each request of the SDK stand-in's framing. */
    private static class OtaLinkDevice {
        final boolean doubleBackup;
        final List<Integer> stagesVerified = new ArrayList<>();
        final Handler handler = new Handler(Looper.getMainLooper());
        final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
        byte[] image;
        int stage;
        int received;
        int connections;
        boolean cancelled;
        BluetoothGatt gatt;
        BluetoothGattCallback app;
        BluetoothGattCharacteristic notify;

        OtaLinkDevice(boolean doubleBackup) {
            this.doubleBackup = doubleBackup;
        }

        void attach(BluetoothGatt newGatt) {
            connections++;
            ShadowBluetoothGatt shadow = shadowOf(newGatt);
            BluetoothGattService service = new BluetoothGattService(BluetoothConstant.UUID_SERVICE,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BluetoothConstant.UUID_WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            BluetoothGattCharacteristic notification = new BluetoothGattCharacteristic(BluetoothConstant.UUID_NOTIFICATION,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notification.addDescriptor(new BluetoothGattDescriptor(BleUuids.CLIENT_CONFIG_DESCRIPTOR,
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(write);
            service.addCharacteristic(notification);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(notification);
            final BluetoothGattCallback appCallback = shadow.getGattCallback();
            shadow.setGattCallback(new BluetoothGattCallback() {
                @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { appCallback.onConnectionStateChange(g, status, state); }
                @Override public void onServicesDiscovered(BluetoothGatt g, int status) { appCallback.onServicesDiscovered(g, status); }
                @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { appCallback.onDescriptorWrite(g, d, status); }
                @Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) { appCallback.onMtuChanged(g, mtu, status); }
                @Override public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) { appCallback.onCharacteristicChanged(g, c); }
                @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    receive(c.getValue());
                    appCallback.onCharacteristicWrite(g, c, status);
                }
            });
            gatt = newGatt;
            app = appCallback;
            notify = notification;
            incoming.reset();
            handler.post(() -> shadow.notifyConnection(ADDRESS));
        }

        void receive(byte[] bytes) {
            incoming.write(bytes, 0, bytes.length);
            byte[] buffer = incoming.toByteArray();
            int length = BluetoothOTAManager.HEADER_LENGTH;
            if (buffer.length < length || buffer.length < length + (((buffer[3] & 0xFF) << 8) | (buffer[4] & 0xFF))) {
                return;
            }
            incoming.reset();
            int op = buffer[1] & 0xFF;
            int seq = buffer[2] & 0xFF;
            ByteBuffer payload = ByteBuffer.wrap(buffer, length, buffer.length - length);
            byte[] answer = {0};
            boolean restart = false;
            switch (op) {
                case BluetoothOTAManager.OP_TARGET_INFO:
                    byte[] challenge = new byte[4];
                    payload.get(challenge);
                    answer = new byte[]{0, challenge[0], challenge[1], challenge[2], challenge[3], (byte) (doubleBackup ? 1 : 0), 0};
                    break;
                case BluetoothOTAManager.OP_START:
                    stage = payload.get();
                    image = new byte[payload.getInt()];
                    break;
                case BluetoothOTAManager.OP_DATA:
                    int offset = payload.getInt();
                    int count = payload.remaining();
                    payload.get(image, offset, count);
                    received += count;
                    break;
                case BluetoothOTAManager.OP_VERIFY:
                    CRC32 crc = new CRC32();
                    crc.update(image);
                    if (payload.getInt() == (int) crc.getValue()) {
                        stagesVerified.add(stage);
                        restart = stage == 0;
                    } else {
                        answer = new byte[]{1};
                    }
                    break;
                case BluetoothOTAManager.OP_CANCEL:
                    cancelled = true;
                    break;
                default:
                    answer = new byte[]{2};
            }
            final byte[] frame = BluetoothOTAManager.frame(op | 0x80, seq, answer);
            final boolean dropLink = restart;
            final BluetoothGatt current = gatt;
            // The glasses take a little time over each request.
            handler.postDelayed(() -> {
                notify.setValue(frame);
                app.onCharacteristicChanged(current, notify);
                if (dropLink) {
                    shadowOf(current).notifyDisconnection(ADDRESS);
                }
            }, 20);
        }
    }
}
