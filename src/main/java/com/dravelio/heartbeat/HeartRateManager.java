/*
 * Tracks an alive flag and, on each healthCheck call, either queues a heartbeat packet carrying a
 * rising counter at high priority or queues the command from DeviceCommands.buildWifiDisable at
 * normal priority, both through the shared PacketWriter. start saves the prior alive value in
 * wasAlive and forces alive on, release puts the saved value back, and stop sets alive directly.
 * Every setAlive(true) restarts the counter at 1.
 */
package com.dravelio.heartbeat;

import com.dravelio.protocol.DeviceCommands;
import com.dravelio.glasses.conn.protos.HeartBeatPacket;
import com.dravelio.glasses.util.BleLog;
import com.dravelio.command.PacketWriter;

/**
 * 眼镜心跳管理器，通过 {@link #getInstance()} 获取共享实例。
 * <p>
 * 维护 {@link #alive}，存活时发送心跳包，否则发送关闭 Wi-Fi 指令。
 */
public class HeartRateManager {

    private static final String TAG = "AllwinnerHeartRateManager";
    private static final int INITIAL_BEAT_COUNT = 1;

    public final HeartBeatSender sender;

    /**
     * Post-incremented by healthCheck, so each fresh alive period sends 1, 2, 3 and so on.
     */
    public int beatCount = INITIAL_BEAT_COUNT;

    public boolean started;
    public boolean alive;

    /**
     * Holds the alive value seen by start; release restores it unless forceSetAlive is true.
     */
    public boolean wasAlive;

    public static class InstanceHolder {
        public static final HeartRateManager INSTANCE = new HeartRateManager();
    }

    public static HeartRateManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public HeartRateManager() {
        this.sender = new HeartBeatSender();
    }

    /**
     * Returns false with no change when already started; otherwise the old alive value is saved
     * before setAlive(true) resets beatCount to 1.
     */
    public synchronized boolean start() {
        if (started) {
            return false;
        }
        wasAlive = alive;
        started = true;
        setAlive(true);
        return true;
    }

    public synchronized void healthCheck() {
        BleLog.d(TAG, "healthCheck: " + alive);
        if (alive) {
            sender.sendHeartBeat(beatCount++);
        } else {
            // 未存活时发送关闭 Wi-Fi 指令
            sender.disableWifi();
        }
    }

    /**
     * Not synchronized itself: calls from this class's methods run under their lock, but a direct
     * outside call does not.
     */
    public final void setAlive(boolean newAlive) {
        BleLog.d(TAG, "setAlive: " + newAlive);
        alive = newAlive;
        if (newAlive) {
            beatCount = INITIAL_BEAT_COUNT;
        }
    }

    /**
     * Unlike release, runs even when not started and takes alive straight from the argument, so
     * stop(true) also restarts the counter.
     */
    public synchronized void stop(boolean keepAlive) {
        started = false;
        setAlive(keepAlive);
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /**
     * Does nothing when not started; with forceSetAlive true, the current alive value is kept.
     */
    public synchronized void release(boolean forceSetAlive) {
        if (!started) {
            return;
        }
        started = false;
        if (!forceSetAlive) {
            setAlive(wasAlive);
        }
    }

    public interface HeartBeatCallback {
        void sendHeartBeat(int count);

        void disableWifi();
    }

    public static class HeartBeatSender implements HeartBeatCallback {
        @Override
        public void sendHeartBeat(int count) {
            HeartBeatPacket packet = HeartBeatPacket.newBuilder()
                    .setCountValue(count)
                    .build();
            PacketWriter.getInstance().enqueueHighPriority(DeviceCommands.buildHeartBeat(packet));
        }

        @Override
        public void disableWifi() {
            PacketWriter.getInstance().enqueueNormal(DeviceCommands.buildWifiDisable());
        }
    }
}
