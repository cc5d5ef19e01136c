/*
 * Drives the per-connection license flow as a state machine guarded by this object's monitor.
 * markReady resets to READY, and queryLicense asks the device for its license. handleSlaveLicense
 * accepts a license the device already holds or starts authorization. handleVersionInfo, or a
 * six-second timeout, fills in missing version data, and requestActivationCode starts the server
 * chain run by AuthCodeCallback and AuthorizeCallback. Each asynchronous step carries the
 * generation that was current when it began, and isCurrentRequest drops results whose generation,
 * state or device id no longer match.
 */
package com.dravelio.license;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dravelio.command.PacketWriter;
import com.dravelio.glasses.conn.protos.SlaveLicense;
import com.dravelio.glasses.conn.protos.VersionInfo;
import com.dravelio.glasses.util.BleLog;
import com.dravelio.protocol.DeviceCommands;
import com.dravelio.app.AppContext;
import com.dravelio.util.NetworkUtils;

public class LicenseManager {

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Bit 0x01 marks the firmware version as known and 0x02 the git hash; 0x03 means both, which
     * allows the activation request to start.
     */
    public int versionFlags;
    /**
     * Incremented by every resetToState, which separates sessions. It starts at 0 and the first
     * markReady makes it 1, so a requestGeneration cleared to 0 does not match a live session.
     */
    public int generation;
    /**
     * Generation captured when authorization starts for pendingDeviceId; 0 means no request is in
     * flight.
     */
    public int requestGeneration;
    public String pendingDeviceId;

    public final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            String deviceId;
            int generation;
            // Proceeds only if still waiting for version replies in the same session. It switches
            // state under the lock and then requests outside it, using whatever version and git
            // hash AppContext holds, even empty ones.
            synchronized (LicenseManager.this) {
                if (state != LicenseState.VERSION_QUERYING || requestGeneration != LicenseManager.this.generation || TextUtils.isEmpty(pendingDeviceId)) {
                    return;
                }
                BleLog.e("LicenseHelper", "onActivationVersionQueryTimeout: request activation code with cached version info");
                state = LicenseState.ACTIVATION_REQUESTING;
                deviceId = pendingDeviceId;
                generation = requestGeneration;
            }
            requestActivationCode(generation, deviceId);
        }
    };

    public static class LicenseManagerHolder {
        public static final LicenseManager INSTANCE = new LicenseManager();
    }

    public static LicenseManager getInstance() {
        return LicenseManagerHolder.INSTANCE;
    }

    /**
     * Guarded by this object's monitor. AuthorizeCallback also writes it and the fields above
     * directly while holding that lock.
     */
    public LicenseState state = LicenseState.DISCONNECTED;

    /**
     * Normal path is DISCONNECTED, READY, LICENSE_QUEUED, optionally VERSION_QUERYING, then
     * ACTIVATION_REQUESTING and AUTHORIZED. FAILED stops the attempt until the next markReady.
     */
    public enum LicenseState {
        DISCONNECTED,
        READY,
        LICENSE_QUEUED,
        VERSION_QUERYING,
        ACTIVATION_REQUESTING,
        AUTHORIZED,
        FAILED
    }

    public synchronized void disconnect() {
        resetToState(LicenseState.DISCONNECTED);
    }

    /**
     * Callers must hold the monitor. Incrementing generation invalidates every callback in flight.
     * The cached git hash and broadcast are cleared too, but the version is kept.
     */
    public final void resetToState(LicenseState newState) {
        handler.removeCallbacks(timeoutTask);
        state = newState;
        versionFlags = 0;
        generation++;
        requestGeneration = 0;
        pendingDeviceId = null;
        AppContext.setGitHash(null);
        AppContext.setBroadcast(null);
    }

    /**
     * Caller must hold the monitor. Example: a request started in generation 3 for device D passes
     * only while generation and requestGeneration are both 3, pendingDeviceId is D and the state
     * matches. A disconnect (generation 4) or failAuthorization (requestGeneration 0) makes it
     * false.
     */
    public final boolean isCurrentRequest(String deviceId, int generation, LicenseState expectedState) {
        return state == expectedState
                && this.generation == generation
                && requestGeneration == generation
                && TextUtils.equals(pendingDeviceId, deviceId);
    }

    public final boolean isStateMatching(String deviceId, int generation, LicenseState expectedState) {
        synchronized (this) {
            return isCurrentRequest(deviceId, generation, expectedState);
        }
    }

    /**
     * The state check moves READY to LICENSE_QUEUED once, so repeated calls are skipped until the
     * next markReady. The query packet is sent after the lock is released.
     */
    public void queryLicense() {
        // 先判断是否有凭证(token)
        if (!ApiCredentials.getInstance().hasCredentials()) {
            BleLog.e("LicenseHelper", "queryLicense: token is empty");
            return;
        }
        synchronized (this) {
            if (state != LicenseState.READY) {
                BleLog.d("LicenseHelper", "queryLicense: skip in state " + state);
                return;
            }
            state = LicenseState.LICENSE_QUEUED;
        }

        // 下发查询 license
        PacketWriter.getInstance().enqueueNormal(DeviceCommands.buildSlaveLicenseQuery());
    }

    public synchronized void markReady() {
        resetToState(LicenseState.READY);
    }

    /**
     * Caller must hold the monitor. Unlike resetToState it leaves generation unchanged; clearing
     * requestGeneration is what stops in-flight callbacks.
     */
    public final void failAuthorization() {
        handler.removeCallbacks(timeoutTask);
        state = LicenseState.FAILED;
        versionFlags = 0;
        requestGeneration = 0;
        pendingDeviceId = null;
    }

    public void handleSlaveLicense(SlaveLicense slaveLicense) {
        if (slaveLicense == null) {
            BleLog.e("LicenseHelper", "handleSlaveLicense: slaveLicense is null");
            return;
        }

        BleLog.d("LicenseHelper", "handleSlaveLicense: " + slaveLicense.toString());
        if (slaveLicense.getLicenseStatus()) {
            BleLog.d("LicenseHelper", "handleSlaveLicense: license already valid");
            synchronized (this) {
                if (state != LicenseState.LICENSE_QUEUED) {
                    BleLog.d("LicenseHelper", "markAuthorizedFromLicense: skip in state " + state);
                    return;
                }
                handler.removeCallbacks(timeoutTask);
                state = LicenseState.AUTHORIZED;
                versionFlags = 0;
                requestGeneration = 0;
                pendingDeviceId = null;
            }
            return;
        }

        final String deviceId = slaveLicense.getDeviceId();
        final int generation;

        // Fails at once without a network, but only while LICENSE_QUEUED, so a late reply leaves
        // any other state alone.
        if (!NetworkUtils.isConnected(AppContext.getContext())) {
            BleLog.e("LicenseHelper", "handleSlaveLicense: network not connected");
            synchronized (this) {
                if (state == LicenseState.LICENSE_QUEUED) {
                    failAuthorization();
                }
            }
            return;
        }

        synchronized (this) {
            if (state != LicenseState.LICENSE_QUEUED) {
                BleLog.d("LicenseHelper", "startAuthorization: skip in state " + state);
                return;
            }
            if (TextUtils.isEmpty(deviceId)) {
                BleLog.e("LicenseHelper", "startAuthorization: deviceId is empty");
                failAuthorization();
                return;
            }

            pendingDeviceId = deviceId;
            requestGeneration = this.generation;
        }

        boolean shouldRequest;
        synchronized (this) {
            // Re-checked because the lock was released in between and another thread may have
            // reset the state or switched devices.
            if (state != LicenseState.LICENSE_QUEUED || !TextUtils.equals(pendingDeviceId, deviceId)) {
                return;
            }

            versionFlags = 0;
            if (!TextUtils.isEmpty(AppContext.getVersion())) {
                versionFlags |= 0x01;
            }
            if (!TextUtils.isEmpty(AppContext.getGitHash())) {
                versionFlags |= 0x02;
            }

            // Example: a cached version without a git hash gives flags 0x01, so the state becomes
            // VERSION_QUERYING. With both cached the flags are 0x03 and the server request starts
            // at once.
            shouldRequest = (versionFlags & 0x03) == 0x03;
            state = shouldRequest ? LicenseState.ACTIVATION_REQUESTING : LicenseState.VERSION_QUERYING;
            // Assigns the local generation, not the field; it equals the session generation
            // captured above.
            generation = requestGeneration;
        }
        if (shouldRequest) {
            requestActivationCode(generation, deviceId);
            return;
        }

        if (!isStateMatching(deviceId, generation, LicenseState.VERSION_QUERYING)) {
            return;
        }

        // version 或 gitHash 缺失时发送查询命令, 超时后使用缓存的版本信息继续请求
        final PacketWriter writer = PacketWriter.getInstance();
        writer.enqueueNormal(DeviceCommands.buildVersionQuery(VersionInfo.VersionType.VerFirmware));
        writer.enqueueNormal(DeviceCommands.buildVersionQuery(VersionInfo.VersionType.VerGithash));
        // Both queries are sent even if one value is cached. Any earlier timeout is replaced;
        // after 6000 ms timeoutTask proceeds unless the replies completed the flags.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 6000);
    }

    public void handleVersionInfo(VersionInfo versionInfo) {
        if (versionInfo == null) {
            return;
        }
        final String deviceId;
        final int generation;
        synchronized (this) {
            // Each reply type sets its bit whatever value it carries; other types are ignored.
            if (state != LicenseState.VERSION_QUERYING || requestGeneration != this.generation || TextUtils.isEmpty(pendingDeviceId)) {
                return;
            }

            if (versionInfo.getType() == VersionInfo.VersionType.VerFirmware) {
                versionFlags |= 0x01;
            } else if (versionInfo.getType() == VersionInfo.VersionType.VerGithash) {
                versionFlags |= 0x02;
            } else {
                return;
            }

            if ((versionFlags & 0x03) != 0x03) {
                return;
            }

            state = LicenseState.ACTIVATION_REQUESTING;
            deviceId = pendingDeviceId;
            generation = requestGeneration;
        }
        // The timeout is removed so the request does not start twice; requestActivationCode
        // rechecks the state anyway.
        if (!TextUtils.isEmpty(deviceId)) {
            handler.removeCallbacks(timeoutTask);
            requestActivationCode(generation, deviceId);
        }
    }

    public final void onActivationFailed(int generation, String deviceId) {
        synchronized (this) {
            if (isCurrentRequest(deviceId, generation, LicenseState.ACTIVATION_REQUESTING)) {
                failAuthorization();
            }
        }
    }

    public final void requestActivationCode(int generation, String deviceId) {
        String version;
        String gitHash;
        synchronized (this) {
            if (!isCurrentRequest(deviceId, generation, LicenseState.ACTIVATION_REQUESTING)) {
                return;
            }

            // 读取缓存的版本和 gitHash
            version = AppContext.getVersion();
            gitHash = AppContext.getGitHash();
        }
        handler.removeCallbacks(timeoutTask);
        ActivationCodeApi.getActivationCode(deviceId, version, gitHash, new AuthCodeCallback(this, deviceId, generation));
    }
}
