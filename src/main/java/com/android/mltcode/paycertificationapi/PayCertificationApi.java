/*
 * Acts as the static entry point of the payment-certification SDK. init stores the context, app
 * key and IWrite writer in the shared DeviceConnection singleton, sets up file logging, sends the
 * watch a time command and starts a ConnectionCommand. distributionData parses each Bluetooth
 * packet from the watch and routes it by command byte to the manager's handlers or to listener
 * callbacks. Both methods lock on the DeviceConnection instance, so an init and an incoming packet
 * never change its state at the same time. init must run first, because the handlers send replies
 * through the writer it installs.
 */
package com.android.mltcode.paycertificationapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.android.mltcode.paycertification.call.IQueryDevicesListener;
import com.android.mltcode.paycertification.call.VerificationListener;
import com.android.mltcode.paycertification.entitys.BodyQuerySn;

import androidx.annotation.Keep;

import body.JsonBody;

import app.device.ConnectionCommand;
import app.device.DeviceConnection;
import app.device.QuerySnCallback;

import http.HttpRequests;

import java.io.File;

import logging.Logger;

import request.RequestBuilder;

import storage.TimeStore;

import format.LogFormatter;

import util.JsonHelper;
import util.PathUtils;
import util.StorageConfig;
import util.StorageDefaults;
import util.TaskRunner;
import util.Utils;

/** 支付认证 SDK */
@Keep
public class PayCertificationApi {

    /**
     * 初始化
     *
     * @param context 上下文
     * @param appKey  应用 key
     * @param write   写数据接口
     */
    public static void init(Context context, String appKey, IWrite write) {
        // Returns silently when the writer or the context is null, leaving the manager untouched;
        // a null appKey is still accepted.
        if (write == null || context == null) {
            return;
        }
        DeviceConnection manager = DeviceConnection.getInstance();
        synchronized (manager) {
            // Clears initialized, the packet buffer and state first, so a repeated init starts a
            // fresh handshake instead of mixing with packets from an earlier session.
            manager.initialized = false;
            Logger.debug("\u5f00\u59cb\u521d\u59cb\u5316");
            manager.context = context;
            manager.appKey = appKey;
            manager.receivedPackets.clear();
            manager.writer = write;
            manager.state = 0;
            try {
                StorageConfig config = StorageDefaults.config;
                char separator = PathUtils.separator;
                String rootPath = "";
                // rootPath is set only when external storage is mounted and the app's external
                // cache directory has a parent; otherwise it stays empty.
                if ("mounted".equals(Environment.getExternalStorageState())) {
                    File externalCacheDir = Utils.getContext().getExternalCacheDir();
                    if (externalCacheDir != null) {
                        File parentFile = externalCacheDir.getParentFile();
                        if (parentFile != null) {
                            rootPath = parentFile.getAbsolutePath();
                        }
                    }
                }
                String path = PathUtils.normalize(rootPath);
                // An empty normalized path disables the log directory. Otherwise subDirectory is
                // appended unless the path already ends with it, so calling init twice does not
                // nest it.
                if (Utils.isEmpty(path)) {
                    config.directory = null;
                } else {
                    String subDirectory = StorageDefaults.subDirectory;
                    config.directory = !path.endsWith(subDirectory) ? LogFormatter.concat(path, subDirectory) : path;
                }
                config.fileEnabled = true;
                config.consoleEnabled = false;
                config.encrypted = false;
                config.mode = 3;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // send the current time in seconds with command 0x08
            manager.sendCommand(DeviceConnection.intToBytes((int) (System.currentTimeMillis() / 1000L), 2), (byte) 8);
            Context managerContext = manager.context;
            if (managerContext != null) {
                // The TimeStore is created lazily and kept across init calls.
                if (manager.timeStore == null) {
                    manager.timeStore = new TimeStore(managerContext);
                }
                TimeStore timeStore = manager.timeStore;
                // The stored value defaults to the current time, so with no time_valid entry the
                // difference is zero or below and ConnectionCommand gets 0. A stored value one hour
                // ahead gives about 3600000 ms, which selects ConnectionCommand with 1.
                long currentTimeMillis = System.currentTimeMillis();
                // a stored "time_valid" still in the future selects the 05 flow
                if (((SharedPreferences) timeStore.preferences).getLong("time_valid", currentTimeMillis)
                        - System.currentTimeMillis() > 0L) {
                    Logger.debug("\u5f00\u59cb\u53d1\u9001\u6570\u636e05");
                    // Returns inside the lock after queuing the task, so the task with 0 below is
                    // never started in the same call.
                    TaskRunner.execute(new ConnectionCommand(manager, 1));
                    return;
                }
            }
            Logger.debug("\u5f00\u59cb\u53d1\u9001\u6570\u636e01");
            TaskRunner.execute(new ConnectionCommand(manager, 0));
        }
    }

    /**
     * 查询手表信息
     *
     * @param body     查询参数
     * @param callback 回调
     */
    public static void querySnByMac(BodyQuerySn body, IQueryDevicesListener callback) {
        // The returned instance is not used here. The request body is the query serialized to
        // JSON, and the reply reaches the caller's listener through QuerySnCallback.
        DeviceConnection.getInstance();
        RequestBuilder request = HttpRequests.post("https://api.payserver.example/service/botwatch/api/queryDevcie");
        request.body = new JsonBody(JsonHelper.getInstance().toJson(body));
        request.execute(new QuerySnCallback(callback));
    }

    /**
     * 处理手表回传的数据
     *
     * @param bytes    蓝牙数据
     * @param listener 支付认证进度结果回调
     */
    public static void distributionData(byte[] bytes, VerificationListener listener) {
        DeviceConnection manager = DeviceConnection.getInstance();
        synchronized (manager) {
            Logger.debug("distributionData: \u63a5\u6536\u84dd\u7259\u6570\u636e = ".concat(Utils.toHexString(bytes)));
            int length = bytes.length;
            // result stays -1 unless a command 06 packet carries a status byte, so a missing byte
            // counts as a failure.
            byte result = -1;
            int offset;
            byte header0;
            // Each field is read only if a byte remains after offset, so a short packet leaves
            // later fields at -1. For example, a two-byte packet with a valid header gets command
            // -1 and falls into the no-match branch.
            if (1 <= length) {
                try {
                    header0 = bytes[0];
                } catch (Exception e) {
                    e.printStackTrace();
                    header0 = -1;
                }
                offset = 1;
            } else {
                offset = 0;
                header0 = -1;
            }
            byte header1;
            if (1 <= length - offset) {
                try {
                    header1 = bytes[offset];
                } catch (Exception e) {
                    e.printStackTrace();
                    header1 = -1;
                }
                offset++;
            } else {
                header1 = -1;
            }
            byte command;
            if (1 <= length - offset) {
                try {
                    command = bytes[offset];
                } catch (Exception e) {
                    e.printStackTrace();
                    command = -1;
                }
                offset++;
            } else {
                command = -1;
            }
            if (1 <= length - offset) {
                try {
                    byte reserved = bytes[offset];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // packet header is 0xAA 0xBB
            if (header0 == -86 && header1 == -69) {
                // Command 02 passes the whole packet to handleCommand02, which runs the
                // authorization flow.
                if (command == 2) {
                    Logger.log("02\u6307\u4ee4\uff0c\u5f00\u59cb\u6267\u884c\u6388\u6743\u6d41\u7a0b");
                    manager.handleCommand02(bytes, listener);
                } else {
                    // For command 06 the status byte sits at index 4, after the two header bytes,
                    // the command and one more byte.
                    int resultOffset = 4;
                    if (command == 6) {
                        int packetLength = bytes.length;
                        try {
                            // The copy throws when the packet is shorter than four bytes, and the
                            // status index then drops to 0. For a three-byte packet that reads the
                            // header byte 0xAA (-86), which is non-zero, so command 01 is sent
                            // again.
                            System.arraycopy(bytes, 0, new byte[4], 0, 4);
                        } catch (Exception e) {
                            e.printStackTrace();
                            resultOffset = 0;
                        }
                        if (1 <= packetLength - resultOffset) {
                            try {
                                result = bytes[resultOffset];
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Status 0 cancels the pending task and reports progress
                        // Integer.MAX_VALUE. Any other value, including the default -1, asks the
                        // watch again with an empty command 01.
                        if (result == 0) {
                            manager.removeTask(manager.pendingTask);
                            manager.notifyProgress(listener, Integer.MAX_VALUE);
                        } else {
                            manager.sendCommand(new byte[0], (byte) 1);
                        }
                    } else if (command == 4) {
                        manager.handleCommand04(bytes, listener);
                    } else if (12 == command) {
                        manager.handleCommand0C(bytes, listener);
                    } else {
                        // Unknown commands report whatever value manager.errorCode holds at that
                        // moment.
                        Logger.debug("distributionData: \u6ca1\u6709\u5339\u914d\u5230\u547d\u4ee4 = command == " + (int) command
                                + ", \u9519\u8bef\u7801 = " + manager.errorCode);
                        manager.notifyError(listener, manager.errorCode);
                    }
                }
            } else {
                // A packet whose first two bytes are not the expected header reports error 1000
                // without its command being checked.
                Logger.debug("distributionData: \u5305\u5934\u4e0d\u7b26\u5408\uff0c\u9519\u8bef\u7801 = 1000");
                manager.notifyError(listener, 1000);
            }
        }
    }
}
