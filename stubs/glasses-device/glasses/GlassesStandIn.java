/*
 * Stand-in for the smart glasses themselves: a Bluetooth LE peripheral, played under Robolectric's
 * Bluetooth shadows (so it compiles and runs with the tests only). Written from what the app's
 * code sends and expects, not from any vendor code.
 *
 * - It advertises: while it has no link, every ADVERTISING_INTERVAL_MS it reports itself to every
 *   legacy LE scan running on the adapter, and it sits in the LE scanner's results. Several
 *   stand-ins can run side by side, one per address.
 * - It accepts each GATT connection made to its address and serves, on every link, the FEA8
 *   service (FE10 notify with its CCCD, FE11 write), the 3802 service (4A02 write/notify with its
 *   CCCD) and the JieLi OTA service of the OTA SDK stand-in (BluetoothConstant).
 * - On FE11 it joins the written slices into "MY" frames (4D 59, length in bytes 2-3 in the
 *   ByteUtils2 order, module, command, payload) and answers each frame once, after the write has
 *   completed: a query (no payload) with the same module/command and its data from the state it
 *   keeps; a setter with FF 00 (success) after storing the value, or FF 00 + int32 code + message
 *   when told to fail that command; then whatever the command sets off (media counts, running
 *   status, the Wi-Fi file server's base URL on 4/4, OTA progress on 4/7, file-transfer requests,
 *   audio frames ...). Its frames go out on FE10 in slices of MTU - 3 bytes, one frame at a time.
 * - It never reports a licence as valid (2/31 answers licenseStatus=false) and never sends a
 *   certification success.
 * - On the OTA service it speaks the JieLi OTA stand-in's framing (see that class's header).
 */
package glasses;

import static com.jieli.jl_bt_ota.impl.BluetoothOTAManager.FRAME_START;
import static com.jieli.jl_bt_ota.impl.BluetoothOTAManager.HEADER_LENGTH;
import static com.jieli.jl_bt_ota.impl.BluetoothOTAManager.OP_CANCEL;
import static com.jieli.jl_bt_ota.impl.BluetoothOTAManager.OP_DATA;
import static com.jieli.jl_bt_ota.impl.BluetoothOTAManager.OP_START;
import static com.jieli.jl_bt_ota.impl.BluetoothOTAManager.OP_TARGET_INFO;
import static com.jieli.jl_bt_ota.impl.BluetoothOTAManager.OP_VERIFY;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dravelio.util.ByteUtils2;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.jieli.jl_bt_ota.constant.BluetoothConstant;

import org.robolectric.shadows.ShadowBluetoothGatt;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

public class GlassesStandIn {

    public static final UUID SERVICE = uuid16(0xFEA8);
    public static final UUID NOTIFY = uuid16(0xFE10);
    public static final UUID WRITE = uuid16(0xFE11);
    public static final UUID ASR_SERVICE = uuid16(0x3802);
    public static final UUID ASR_DATA = uuid16(0x4A02);
    public static final UUID CCCD = uuid16(0x2902);

    public static final long ADVERTISING_INTERVAL_MS = 100;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    public final BluetoothDevice device;
    private final byte[] advertisement;
    private final int rssi;
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private final Runnable advertiser = this::advertise;
    private boolean on;

    /** Every frame the glasses received on FE11, in order. */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();
    /** Every raw write the glasses received on 4A02. */
    public final List<byte[]> asrReceived = new CopyOnWriteArrayList<>();

    // ---- what the glasses answer from ----
    private final Map<Integer, byte[]> settings = new HashMap<>();
    private final Map<Integer, byte[]> failures = new HashMap<>();
    private final Set<Integer> silent = new HashSet<>();
    public final State state = new State();

    /** The device's own state; tests may set it before or while connected. */
    public static class State {
        public int battery = 87;
        public boolean charging = false;
        public String firmware = "V1.0.8";
        public String githash = "5e1f0a2";
        public String firmware1 = "V1.0.3";
        public int tpVersion = 7;
        public byte[] uuid = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88};
        public int pictures = 2;
        public int videos = 1;
        public int audios = 0;
        public boolean worn = true;
        public boolean btEnabled = false;
        public int tasksRunning = 1;
        public boolean videoRecording = false;
        public boolean audioRecording = false;
        public boolean translating = false;
        public boolean staLive = false;
        public boolean opticalOn = true;
        public int freeMb = 2048;
        public String fileServerBaseUrl;
        public boolean wifiOn = false;
        public int teleFiles = 0;
        public byte[] lastFile;
    }

    public GlassesStandIn(Context context, String address, String name) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager.getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        rssi = -55;
        advertisement = advertisement(name);
        defaults();
        powerOn();
    }

    public String getAddress() {
        return device.getAddress();
    }

    // ================================================================================ advertising

    public void powerOn() {
        on = true;
        ScanRecord record = ScanRecord.parseFromBytes(advertisement);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, record, rssi, SystemClock.elapsedRealtimeNanos()));
        main.removeCallbacks(advertiser);
        main.post(advertiser);
    }

    /** Stops advertising and drops every link. */
    public void powerOff() {
        on = false;
        main.removeCallbacks(advertiser);
        for (Link link : links) {
            link.drop();
        }
    }

    private void advertise() {
        if (!on) {
            return;
        }
        if (mainLink() == null) {
            for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
                callback.onLeScan(device, rssi, advertisement);
            }
        }
        main.postDelayed(advertiser, ADVERTISING_INTERVAL_MS);
    }

    private static byte[] advertisement(String name) {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(3 + 2 + n.length + 4);
        b.put(new byte[]{2, 0x01, 0x06});
        b.put((byte) (n.length + 1)).put((byte) 0x09).put(n);
        b.put(new byte[]{3, 0x03, (byte) 0xA8, (byte) 0xFE});
        return b.array();
    }

    // ================================================================================ the links

    private void accept(BluetoothGatt gatt) {
        if (!on) {
            return;
        }
        Link link = new Link(gatt);
        links.add(link);
        // the glasses take a moment to answer the connection request
        main.post(() -> link.shadow.notifyConnection(device.getAddress()));
    }

    private Link mainLink() {
        for (Link link : links) {
            if (link.connected && link.notifying.contains(NOTIFY)) {
                return link;
            }
        }
        return null;
    }

    /** The glasses drop the main link on their side (out of range, switched off ...). */
    public void dropLink() {
        Link link = mainLink();
        if (link != null) {
            link.drop();
        }
    }

    public boolean isConnected() {
        return mainLink() != null;
    }

    /** One GATT link as the glasses see it. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic notify;
        final BluetoothGattCharacteristic asr;
        final BluetoothGattCharacteristic otaNotify;
        final Set<UUID> notifying = new HashSet<>();
        int mtu = 23;
        boolean connected;
        ByteArrayOutputStream frame;
        int frameLength;
        ByteArrayOutputStream otaFrame;
        int otaFrameLength;

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            this.shadow = shadowOf(gatt);
            this.app = shadow.getGattCallback();

            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            notify = characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, true);
            service.addCharacteristic(notify);
            service.addCharacteristic(characteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, false));

            BluetoothGattService asrService = new BluetoothGattService(ASR_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            asr = characteristic(ASR_DATA, BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_NOTIFY, true);
            asrService.addCharacteristic(asr);

            BluetoothGattService otaService = new BluetoothGattService(BluetoothConstant.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            otaNotify = characteristic(BluetoothConstant.UUID_NOTIFICATION, BluetoothGattCharacteristic.PROPERTY_NOTIFY, true);
            otaService.addCharacteristic(otaNotify);
            otaService.addCharacteristic(characteristic(BluetoothConstant.UUID_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, false));

            for (BluetoothGattService s : new BluetoothGattService[]{service, asrService, otaService}) {
                shadow.addDiscoverableService(s);
            }
            shadow.allowCharacteristicNotification(notify);
            shadow.allowCharacteristicNotification(asr);
            shadow.allowCharacteristicNotification(otaNotify);
            shadow.setGattCallback(this);
        }

        void drop() {
            if (connected) {
                shadow.notifyDisconnection(device.getAddress());
            }
        }

        void send(BluetoothGattCharacteristic ch, byte[] bytes) {
            if (!connected || !notifying.contains(ch.getUuid())) {
                return;
            }
            int size = Math.max(1, mtu - 3);
            for (int i = 0; i < bytes.length; i += size) {
                ch.setValue(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + size)));
                app.onCharacteristicChanged(gatt, ch);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            if (!connected) {
                notifying.clear();
                links.remove(this);
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (CCCD.equals(descriptor.getUuid())) {
                if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    notifying.add(descriptor.getCharacteristic().getUuid());
                } else {
                    notifying.remove(descriptor.getCharacteristic().getUuid());
                }
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            this.mtu = mtu;
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            byte[] value = ch.getValue() == null ? new byte[0] : ch.getValue().clone();
            app.onCharacteristicWrite(g, ch, status);
            if (WRITE.equals(ch.getUuid())) {
                collect(value);
            } else if (ASR_DATA.equals(ch.getUuid())) {
                asrReceived.add(value);
            } else if (BluetoothConstant.UUID_WRITE.equals(ch.getUuid())) {
                collectOta(value);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            app.onCharacteristicChanged(g, ch);
        }

        private void collect(byte[] value) {
            if (frame == null) {
                if (value.length < 4 || value[0] != 0x4D || value[1] != 0x59) {
                    return;
                }
                frameLength = ByteUtils2.bytesToInt(value[3], value[2]) + 6;
                frame = new ByteArrayOutputStream();
            }
            frame.write(value, 0, Math.min(value.length, frameLength - frame.size()));
            if (frame.size() >= frameLength) {
                byte[] whole = frame.toByteArray();
                frame = null;
                main.post(() -> handle(whole));
            }
        }

        private void collectOta(byte[] value) {
            if (otaFrame == null) {
                if (value.length < HEADER_LENGTH || (value[0] & 0xFF) != FRAME_START) {
                    return;
                }
                otaFrameLength = ((value[3] & 0xFF) << 8 | (value[4] & 0xFF)) + HEADER_LENGTH;
                otaFrame = new ByteArrayOutputStream();
            }
            otaFrame.write(value, 0, Math.min(value.length, otaFrameLength - otaFrame.size()));
            if (otaFrame.size() >= otaFrameLength) {
                byte[] whole = otaFrame.toByteArray();
                otaFrame = null;
                main.post(() -> handleOta(this, whole));
            }
        }
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties, boolean cccd) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if (cccd) {
            ch.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return ch;
    }

    private static UUID uuid16(int value) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", value));
    }

    // ================================================================================ frames out

    private static int key(int module, int command) {
        return (module & 0xFF) << 8 | (command & 0xFF);
    }

    private static byte[] frame(int module, int command, byte[] payload) {
        int length = payload == null ? 0 : payload.length;
        byte[] frame = new byte[6 + length];
        frame[0] = 0x4D;
        frame[1] = 0x59;
        byte[] len = ByteUtils2.lengthToBytes(length);
        frame[2] = len[0];
        frame[3] = len[1];
        frame[4] = (byte) module;
        frame[5] = (byte) command;
        if (length > 0) {
            System.arraycopy(payload, 0, frame, 6, length);
        }
        return frame;
    }

    /** Sends one frame to the app on FE10 (posted, so it never runs inside the app's own call). */
    public void push(int module, int command, byte[] payload) {
        byte[] bytes = frame(module, command, payload);
        main.post(() -> {
            Link link = mainLink();
            if (link != null) {
                link.send(link.notify, bytes);
            }
        });
    }

    public void push(int module, int command, com.google.protobuf.MessageLite message) {
        push(module, command, message.toByteArray());
    }

    private void succeed() {
        push(0xFF, 0x00, (byte[]) null);
    }

    private void fail(byte[] codeAndMessage) {
        push(0xFF, 0x00, codeAndMessage);
    }

    /** A notification on FE10 carrying these bytes as they are (no frame around them). */
    public void pushRaw(byte[] bytes) {
        main.post(() -> {
            Link link = mainLink();
            if (link != null) {
                link.send(link.notify, bytes);
            }
        });
    }

    /** Raw bytes to the app on 4A02. */
    public void pushAsr(byte[] data) {
        main.post(() -> {
            Link link = mainLink();
            if (link != null) {
                link.send(link.asr, data);
            }
        });
    }

    // ================================================================================ test levers

    /** The next command with this module/command is refused with FF 00 + code + message. */
    public void failNext(int module, int command, int code, String message) {
        byte[] msg = message.getBytes(StandardCharsets.UTF_8);
        failures.put(key(module, command), ByteBuffer.allocate(4 + msg.length)
                .put(ByteUtils2.intToBytes(code)).put(msg).array());
    }

    /** Commands with this module/command get no answer at all. */
    public void ignore(int module, int command) {
        silent.add(key(module, command));
    }

    /** Frames received with this module/command. */
    public List<byte[]> received(int module, int command) {
        List<byte[]> list = new ArrayList<>();
        for (byte[] f : received) {
            if (f[4] == (byte) module && f[5] == (byte) command) {
                list.add(f);
            }
        }
        return list;
    }

    public static byte[] payload(byte[] frame) {
        return Arrays.copyOfRange(frame, 6, frame.length);
    }

    // ================================================================================ the answers

    private void handle(byte[] frame) {
        received.add(frame);
        int module = frame[4] & 0xFF;
        int command = frame[5] & 0xFF;
        byte[] payload = frame.length > 6 ? payload(frame) : null;
        int key = key(module, command);
        if (silent.contains(key)) {
            return;
        }
        byte[] failure = failures.remove(key);
        if (failure != null) {
            fail(failure);
            return;
        }
        try {
            answer(module, command, payload);
        } catch (InvalidProtocolBufferException e) {
            fail(ByteUtils2.intToBytes(2));
        }
    }

    private void answer(int module, int command, byte[] payload) throws InvalidProtocolBufferException {
        int key = key(module, command);
        Protocol.Answer answer = Protocol.answer(this, module, command, payload);
        if (answer != null) {
            answer.run();
            return;
        }
        if (payload == null) {
            // a query: its data, or FF 00 for a bare command
            byte[] value = settings.get(key);
            if (value != null) {
                push(module, command, value);
            } else {
                succeed();
            }
        } else {
            // a setter: keep what was set, so the matching query returns it
            settings.put(key, payload);
            succeed();
        }
    }

    public void setSetting(int module, int command, com.google.protobuf.MessageLite value) {
        settings.put(key(module, command), value.toByteArray());
    }

    void setSettingBytes(int module, int command, byte[] value) {
        settings.put(key(module, command), value);
    }

    void failWith(int code, String message) {
        byte[] msg = message.getBytes(StandardCharsets.UTF_8);
        fail(ByteBuffer.allocate(4 + msg.length).put(ByteUtils2.intToBytes(code)).put(msg).array());
    }

    // a file the app is sending over 8/x
    ByteArrayOutputStream transfer;
    int transferSize;
    // ---- pushes the glasses make on their own ----

    public void pushBattery(int level, boolean charging) {
        state.battery = level;
        state.charging = charging;
        push(1, 1, Protocol.battery(state));
    }

    public void pushWearState(boolean worn) {
        Protocol.pushWearState(this, worn);
    }

    /**
     * Audio frames (encoded the way the Opus decoder stand-in reads them) on a module/command: 3/1,
     * 3/6, 6/4, 6/29.
     */
    public void pushAudioFrames(int module, int command, List<byte[]> frames) {
        Protocol.pushAudioFrames(this, module, command, frames);
    }

    public void pushNavSession(com.dravelio.glasses.conn.protos.NavSessionCtrl ctrl) {
        Protocol.pushNavSession(this, ctrl);
    }

    public void pushDialogueAudio(com.dravelio.glasses.conn.protos.AudioCtrl.AudioAction action) {
        Protocol.pushDialogueAudio(this, action);
    }

    /** The glasses ask the app to prove itself (1/5); what follows runs on 4A02. */
    public void pushCertificationRequest() {
        push(1, 5, (byte[]) null);
    }

    /** The Wi-Fi keep-alive trigger (1/10). */
    public void pushHeartbeatTrigger() {
        push(1, 10, (byte[]) null);
    }

    void reply(int module, int command, byte[] payload) {
        push(module, command, payload);
    }

    void ok() {
        succeed();
    }

    private void defaults() {
        Protocol.defaults(this);
    }

    // ================================================================================ HTTP (OTA)

    /** Fetches a URL the way the glasses do for an OTA package: with a range request. */
    static byte[] fetch(String url, int size) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Range", "bytes=0-" + (size - 1));
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            int code = connection.getResponseCode();
            if (code != 200 && code != 206) {
                throw new IOException("HTTP " + code);
            }
            return in.readAllBytes();
        } finally {
            connection.disconnect();
        }
    }

    void later(Runnable r, long delayMs) {
        main.postDelayed(r, delayMs);
    }

    // ================================================================================ JieLi OTA

    private final ByteArrayOutputStream otaImage = new ByteArrayOutputStream();
    private int otaStage = -1;
    /**
     * The JieLi part: 1 = dual backup (one stage), 0 = single backup (loader stage, restart,
     * firmware stage).
     */
    public boolean otaDoubleBackup = true;
    /** Firmware images the JieLi part took, one per finished stage. */
    public final List<byte[]> otaImages = new CopyOnWriteArrayList<>();

    private void handleOta(Link link, byte[] frame) {
        int op = frame[1] & 0xFF;
        byte seq = frame[2];
        byte[] payload = Arrays.copyOfRange(frame, HEADER_LENGTH, frame.length);
        if (op == OP_CANCEL) {
            otaImage.reset();
            otaStage = -1;
            return;
        }
        byte[] answer;
        if (op == OP_TARGET_INFO) {
            answer = new byte[]{0, payload[0], payload[1], payload[2], payload[3], (byte) (otaDoubleBackup ? 1 : 0), 0};
        } else if (op == OP_START) {
            otaStage = payload[0];
            otaImage.reset();
            answer = new byte[]{0};
        } else if (op == OP_DATA) {
            int offset = ByteBuffer.wrap(payload, 0, 4).getInt();
            answer = new byte[]{(byte) (offset == otaImage.size() ? 0 : 1)};
            if (offset == otaImage.size()) {
                otaImage.write(payload, 4, payload.length - 4);
            }
        } else if (op == OP_VERIFY) {
            CRC32 crc = new CRC32();
            byte[] image = otaImage.toByteArray();
            crc.update(image);
            boolean good = (int) crc.getValue() == ByteBuffer.wrap(payload, 0, 4).getInt();
            answer = new byte[]{(byte) (good ? 0 : 1)};
            if (good) {
                otaImages.add(image);
                if (otaStage == 0) {
                    // restart into the loader: the link goes down after the answer
                    main.postDelayed(link::drop, 50);
                }
            }
        } else {
            answer = new byte[]{1};
        }
        byte[] out = new byte[HEADER_LENGTH + answer.length];
        out[0] = (byte) FRAME_START;
        out[1] = (byte) (op | 0x80);
        out[2] = seq;
        out[3] = (byte) (answer.length >> 8);
        out[4] = (byte) answer.length;
        System.arraycopy(answer, 0, out, HEADER_LENGTH, answer.length);
        main.post(() -> link.send(link.otaNotify, out));
    }

    // ================================================================================ audio

    /**
     * What the glasses' microphone hears: a 440 Hz tone, Opus-encoded at 16 kHz mono in 20 ms
     * packets, each packet framed as the Opus decoder stand-in reads it (length in two bytes,
     * big-endian, then the packet). One element per audio frame the glasses send.
     */
    public static List<byte[]> microphone(int packets) {
        try {
            OpusEncoder encoder = new OpusEncoder(16000, 1, OpusApplication.OPUS_APPLICATION_VOIP);
            List<byte[]> frames = new ArrayList<>();
            short[] pcm = new short[320];
            byte[] out = new byte[1275];
            for (int p = 0; p < packets; p++) {
                for (int i = 0; i < pcm.length; i++) {
                    pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (p * pcm.length + i) / 16000.0));
                }
                int n = encoder.encode(pcm, 0, pcm.length, out, 0, out.length);
                byte[] frame = new byte[2 + n];
                frame[0] = (byte) (n >> 8);
                frame[1] = (byte) n;
                System.arraycopy(out, 0, frame, 2, n);
                frames.add(frame);
            }
            return frames;
        } catch (io.github.jaredmdobson.concentus.OpusException e) {
            throw new IllegalStateException(e);
        }
    }

    static ByteString bytes(byte[] b) {
        return ByteString.copyFrom(b);
    }
}
