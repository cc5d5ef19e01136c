/*
 * Stand-in for the JieLi Bluetooth OTA SDK (com.jieli.jl_bt_ota), written from its callers in this
 * project (JieLiOtaManager, OtaHelper, OtaGattCallback, MandatoryUpdateCallback); not the vendor's
 * code. It runs an upgrade over the link the app hands it and never touches Bluetooth itself: it
 * sends with sendDataToDevice(getConnectedDevice(), bytes), hears the device through
 * onReceiveDeviceData, learns the link's state through onBtDeviceConnection (0 disconnected,
 * 1 connected, 2 failed, 3 connecting; passed on to every BtEventCallback) and the MTU through
 * onMtuChanged. Everything runs on the main looper.
 *
 * Wire format (this stand-in's own; the glasses stand-in speaks it on the OTA link):
 *   frame = 0xFE, op (1 byte), seq (1 byte), length (2 bytes, big-endian), payload (length bytes).
 *   A frame may be split over several writes or notifications; the receiver joins them.
 *   Each request from the app has a new seq. The device answers it with one frame whose op is
 *   op | 0x80 and whose seq is the same; its payload starts with a status byte, 0 = done, any
 *   other value = refused. An answer that does not come within the configured timeout fails the
 *   request.
 *   0x01 TARGET_INFO  payload: challenge (4 random bytes).
 *                     answer: status, the challenge echoed (4), double backup (1 = yes, 0 = single
 *                     backup), single-backup way (1). With useAuthDevice, an answer whose echo
 *                     differs fails with ERR_AUTH.
 *   0x02 START        payload: stage (0 = loader, 1 = firmware), image length (4, BE).
 *                     answer: status
 *   0x03 DATA         payload: offset (4, BE), image bytes. answer: status
 *   0x04 VERIFY       payload: CRC-32 of the image (4, BE). answer: status. After stage 0 the
 *                     device restarts into its loader: it drops the link, and the app connects
 *                     again.
 *   0x05 CANCEL       no payload; the app does not wait for the answer.
 *   The image is the whole firmware file. A dual-backup device takes it once, in stage 1. A
 *   single-backup device takes it in stage 0, restarts, and takes it again in stage 1. Each DATA
 *   frame fits one write at the current MTU (MTU - 3 bytes).
 * Upgrade events: onStartOTA; onProgress(stage, 0..100) through each stage; after stage 0
 * onNeedReconnect and a reconnect through connectBluetoothDevice; then onStopOTA, or onError, or
 * onCancelOTA from cancelOTA. Nothing is called after release.
 */
package com.jieli.jl_bt_ota.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jieli.jl_bt_ota.interfaces.BtEventCallback;
import com.jieli.jl_bt_ota.interfaces.IActionCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.model.response.TargetInfoResponse;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

public abstract class BluetoothOTAManager {
    public static final int ERR_NOT_CONNECTED = 1;
    public static final int ERR_TIMEOUT = 2;
    public static final int ERR_REFUSED = 3;
    public static final int ERR_FILE = 4;
    public static final int ERR_SEND = 5;
    public static final int ERR_BUSY = 6;
    public static final int ERR_AUTH = 7;
    public static final int ERR_RECONNECT = 8;

    public static final int OP_TARGET_INFO = 0x01;
    public static final int OP_START = 0x02;
    public static final int OP_DATA = 0x03;
    public static final int OP_VERIFY = 0x04;
    public static final int OP_CANCEL = 0x05;
    public static final int FRAME_START = 0xFE;
    public static final int HEADER_LENGTH = 5;

    private static final long RECONNECT_DELAY_MS = 1000;
    private static final long RECONNECT_TIMEOUT_MS = 20000;

    protected final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BtEventCallback> callbacks = new CopyOnWriteArrayList<>();
    private BluetoothOTAConfigure option = BluetoothOTAConfigure.createDefault();
    private int mtu = 23;
    private byte[] received = new byte[0];

    private int seq;
    private int pendingOp = -1;
    private int pendingSeq;
    private IActionCallback<byte[]> pending;

    private TargetInfoResponse deviceInfo;
    private boolean ota;
    private IUpgradeCallback upgradeCallback;
    private BluetoothDevice otaDevice;
    private byte[] image;
    private int stage;
    private boolean awaitingRestart;
    private boolean reconnecting;

    public BluetoothOTAManager(Context context) {
        this.context = context;
    }

    public abstract void connectBluetoothDevice(BluetoothDevice device);

    public abstract void disconnectBluetoothDevice(BluetoothDevice device);

    public abstract BluetoothGatt getConnectedBluetoothGatt();

    public abstract BluetoothDevice getConnectedDevice();

    public abstract boolean sendDataToDevice(BluetoothDevice device, byte[] data);

    public void configure(BluetoothOTAConfigure configure) {
        option = configure == null ? BluetoothOTAConfigure.createDefault() : configure;
    }

    public BluetoothOTAConfigure getBluetoothOption() {
        return option;
    }

    public void registerBluetoothCallback(BtEventCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterBluetoothCallback(BtEventCallback callback) {
        callbacks.remove(callback);
    }

    public boolean isOTA() {
        return ota;
    }

    public TargetInfoResponse getDeviceInfo() {
        return deviceInfo;
    }

    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS && mtu > 0) {
            this.mtu = mtu;
        }
    }

    public void onBtDeviceConnection(BluetoothDevice device, int status) {
        for (BtEventCallback callback : callbacks) {
            callback.onConnection(device, status);
        }
        // Handled after the device data that came before this event, which is also posted.
        handler.post(() -> onLinkState(status));
    }

    private void onLinkState(int status) {
        if (!ota || !awaitingRestart) {
            return;
        }
        if (status == 0 && !reconnecting) {
            // The device has restarted into its loader; connect to it again.
            reconnecting = true;
            handler.postDelayed(reconnectTask, RECONNECT_DELAY_MS);
        } else if (status == 2 && reconnecting) {
            handler.postDelayed(reconnectTask, RECONNECT_DELAY_MS);
        } else if (status == 1 && reconnecting) {
            awaitingRestart = false;
            reconnecting = false;
            handler.removeCallbacks(reconnectTask);
            handler.removeCallbacks(reconnectTimeoutTask);
            beginStage(1);
        }
    }

    public void onReceiveDeviceData(BluetoothDevice device, byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        final byte[] copy = data.clone();
        handler.post(() -> receive(copy));
    }

    public void queryMandatoryUpdate(IActionCallback<TargetInfoResponse> callback) {
        if (pending != null) {
            callback.onError(new BaseError(ERR_BUSY, 0, "another request is waiting for the device"));
            return;
        }
        queryTargetInfo(callback);
    }

    public void startOTA(IUpgradeCallback callback) {
        if (ota) {
            callback.onError(new BaseError(ERR_BUSY, 0, "OTA already running"));
            return;
        }
        ota = true;
        upgradeCallback = callback;
        otaDevice = getConnectedDevice();
        callback.onStartOTA();
        if (!ota) return;
        String path = option.getFirmwareFilePath();
        try {
            if (path == null) throw new IOException("no firmware file set");
            image = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            finishWithError(new BaseError(ERR_FILE, 0, "cannot read firmware file: " + e.getMessage()));
            return;
        }
        if (deviceInfo != null) {
            beginStage(deviceInfo.isSupportDoubleBackup() ? 1 : 0);
            return;
        }
        queryTargetInfo(new IActionCallback<TargetInfoResponse>() {
            @Override
            public void onSuccess(TargetInfoResponse info) {
                if (ota) beginStage(info.isSupportDoubleBackup() ? 1 : 0);
            }

            @Override
            public void onError(BaseError error) {
                finishWithError(error);
            }
        });
    }

    public void cancelOTA() {
        if (!ota) {
            return;
        }
        IUpgradeCallback callback = upgradeCallback;
        BluetoothDevice device = getConnectedDevice();
        resetOta();
        if (device != null) {
            seq = (seq + 1) & 0xFF;
            sendDataToDevice(device, frame(OP_CANCEL, seq, new byte[0]));
        }
        if (callback != null) {
            callback.onCancelOTA();
        }
    }

    public void release() {
        resetOta();
        callbacks.clear();
        deviceInfo = null;
        received = new byte[0];
        mtu = 23;
    }

    /** Builds one frame of the wire format above. */
    public static byte[] frame(int op, int seq, byte[] payload) {
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_LENGTH + payload.length);
        buffer.put((byte) FRAME_START).put((byte) op).put((byte) seq).putShort((short) payload.length).put(payload);
        return buffer.array();
    }

    private void queryTargetInfo(final IActionCallback<TargetInfoResponse> callback) {
        final byte[] challenge = new byte[4];
        new SecureRandom().nextBytes(challenge);
        request(OP_TARGET_INFO, challenge, new IActionCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] answer) {
                if (answer.length < 7) {
                    callback.onError(new BaseError(ERR_REFUSED, 0, "short target info"));
                    return;
                }
                if (option.isUseAuthDevice() && !Arrays.equals(challenge, Arrays.copyOfRange(answer, 1, 5))) {
                    callback.onError(new BaseError(ERR_AUTH, 0, "device did not answer the challenge"));
                    return;
                }
                deviceInfo = new TargetInfoResponse(answer[5] == 1, answer[6] & 0xFF);
                callback.onSuccess(deviceInfo);
            }

            @Override
            public void onError(BaseError error) {
                callback.onError(error);
            }
        });
    }

    private void beginStage(final int stage) {
        this.stage = stage;
        upgradeCallback.onProgress(stage, 0f);
        if (!ota) return;
        byte[] payload = ByteBuffer.allocate(5).put((byte) stage).putInt(image.length).array();
        request(OP_START, payload, new StageStep() {
            @Override
            public void onSuccess(byte[] answer) {
                sendBlock(0);
            }
        });
    }

    private void sendBlock(final int offset) {
        if (offset >= image.length) {
            CRC32 crc = new CRC32();
            crc.update(image);
            request(OP_VERIFY, ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), new StageStep() {
                @Override
                public void onSuccess(byte[] answer) {
                    stageDone();
                }
            });
            return;
        }
        final int count = Math.min(Math.max(1, mtu - 3 - HEADER_LENGTH - 4), image.length - offset);
        byte[] payload = ByteBuffer.allocate(4 + count).putInt(offset).put(image, offset, count).array();
        request(OP_DATA, payload, new StageStep() {
            @Override
            public void onSuccess(byte[] answer) {
                int next = offset + count;
                upgradeCallback.onProgress(stage, next * 100f / image.length);
                if (ota) sendBlock(next);
            }
        });
    }

    private void stageDone() {
        if (stage == 1) {
            IUpgradeCallback callback = upgradeCallback;
            resetOta();
            callback.onStopOTA();
            return;
        }
        awaitingRestart = true;
        handler.postDelayed(reconnectTimeoutTask, RECONNECT_TIMEOUT_MS);
        upgradeCallback.onNeedReconnect(otaDevice == null ? null : otaDevice.getAddress(), false);
    }

    private void finishWithError(BaseError error) {
        IUpgradeCallback callback = upgradeCallback;
        resetOta();
        if (callback != null) {
            callback.onError(error);
        }
    }

    private void resetOta() {
        ota = false;
        upgradeCallback = null;
        image = null;
        awaitingRestart = false;
        reconnecting = false;
        pending = null;
        pendingOp = -1;
        handler.removeCallbacks(timeoutTask);
        handler.removeCallbacks(reconnectTask);
        handler.removeCallbacks(reconnectTimeoutTask);
    }

    private void request(int op, byte[] payload, IActionCallback<byte[]> answer) {
        BluetoothDevice device = getConnectedDevice();
        if (device == null) {
            answer.onError(new BaseError(ERR_NOT_CONNECTED, 0, "device not connected"));
            return;
        }
        seq = (seq + 1) & 0xFF;
        pending = answer;
        pendingOp = op;
        pendingSeq = seq;
        handler.postDelayed(timeoutTask, option.getTimeoutMs());
        if (!sendDataToDevice(device, frame(op, seq, payload))) {
            handler.removeCallbacks(timeoutTask);
            pending = null;
            answer.onError(new BaseError(ERR_SEND, op, "write to the device failed"));
        }
    }

    private void receive(byte[] data) {
        byte[] joined = Arrays.copyOf(received, received.length + data.length);
        System.arraycopy(data, 0, joined, received.length, data.length);
        received = joined;
        while (true) {
            int start = 0;
            while (start < received.length && (received[start] & 0xFF) != FRAME_START) start++;
            received = Arrays.copyOfRange(received, start, received.length);
            if (received.length < HEADER_LENGTH) return;
            int length = ((received[3] & 0xFF) << 8) | (received[4] & 0xFF);
            if (received.length < HEADER_LENGTH + length) return;
            int op = received[1] & 0xFF;
            int frameSeq = received[2] & 0xFF;
            byte[] payload = Arrays.copyOfRange(received, HEADER_LENGTH, HEADER_LENGTH + length);
            received = Arrays.copyOfRange(received, HEADER_LENGTH + length, received.length);
            onFrame(op, frameSeq, payload);
        }
    }

    private void onFrame(int op, int frameSeq, byte[] payload) {
        if (pending == null || op != (pendingOp | 0x80) || frameSeq != pendingSeq) {
            return;
        }
        handler.removeCallbacks(timeoutTask);
        IActionCallback<byte[]> answer = pending;
        int requestOp = pendingOp;
        pending = null;
        pendingOp = -1;
        if (payload.length == 0 || payload[0] != 0) {
            int status = payload.length == 0 ? -1 : payload[0] & 0xFF;
            answer.onError(new BaseError(ERR_REFUSED, status, "device refused op " + requestOp));
        } else {
            answer.onSuccess(payload);
        }
    }

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            IActionCallback<byte[]> answer = pending;
            int op = pendingOp;
            pending = null;
            pendingOp = -1;
            if (answer != null) {
                answer.onError(new BaseError(ERR_TIMEOUT, op, "no answer from the device to op " + op));
            }
        }
    };

    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            if (ota && reconnecting && otaDevice != null) {
                connectBluetoothDevice(otaDevice);
            }
        }
    };

    private final Runnable reconnectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (ota && awaitingRestart) {
                finishWithError(new BaseError(ERR_RECONNECT, 0, "device did not come back after restart"));
            }
        }
    };

    /** One step of an upgrade: a refusal or a timeout ends the upgrade with that error. */
    private abstract class StageStep implements IActionCallback<byte[]> {
        @Override
        public void onError(BaseError error) {
            finishWithError(error);
        }
    }
}
