/*
 * Tracks the one command awaiting a reply from the glasses. PacketWriter records the command's
 * model and feature bytes and its callback. A later success, matching confirmation, error reply or
 * timeout consumes that callback at most once. Error codes for a fixed set of model and feature
 * pairs are also passed to WifiEnabler. State changes happen under the instance lock, and
 * callbacks run after the lock is released.
 */
package com.dravelio.command;

import com.dravelio.command2.CommandMessage;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.util.BleLog;
import com.dravelio.wifi.WifiEnabler;
import com.dravelio.util.ByteUtils2;

import java.nio.charset.StandardCharsets;

public class CommandState {

    public static class InstanceHolder {
        public static final CommandState sInstance = new CommandState();
    }

    public static CommandState getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * Snapshot taken when a command is resolved, so the callback and WifiEnabler see consistent
     * values after the live callback field is cleared.
     */
    public static class PendingCommand {
        public final byte model;
        public final byte feature;
        public final CRPCommandCallback callback;

        public PendingCommand(byte model, byte feature, CRPCommandCallback callback) {
            this.model = model;
            this.feature = feature;
            this.callback = callback;
        }
    }

    /**
     * Type of the message last handed to the writer, using the numbering that messageTypeName
     * prints.
     */
    public int currentType;
    public byte model;
    public byte feature;
    public CRPCommandCallback pendingCallback;

    public synchronized boolean isCurrentTypeCommand() {
        return currentType == CommandMessage.TYPE_COMMAND;
    }

    public static String messageTypeName(int type) {
        switch (type) {
            case CommandMessage.TYPE_COMMAND:
                return "MESSAGE_CMD";
            case CommandMessage.TYPE_DATA:
                return "MESSAGE_ASR";
            case CommandMessage.TYPE_OTA:
                return "MESSAGE_JIELI_OTA";
            default:
                return "UNKNOWN(" + type + ")";
        }
    }

    public synchronized void setCurrentType(int type) {
        // Logs only transitions into or out of the ASR type, so that flow can be traced without
        // logging every command.
        if (currentType == CommandMessage.TYPE_DATA || type == CommandMessage.TYPE_DATA) {
            BleLog.d("ASR_AUTH_FLOW set current message type: " + messageTypeName(currentType)
                    + " -> " + messageTypeName(type));
        }
        currentType = type;
    }

    public String currentTypeName() {
        return messageTypeName(currentType);
    }

    public synchronized void beginCommand(byte model, byte feature, CRPCommandCallback callback) {
        BleLog.d("writeCmd model = " + model + ", feature = " + feature + ", callback = " + (callback != null));
        this.model = model;
        this.feature = feature;
        this.pendingCallback = callback;
    }

    public boolean confirmCommand(byte model, byte feature) {
        CRPCommandCallback callback = null;
        boolean matched;
        synchronized (this) {
            // The callback is consumed only when both bytes match; a mismatch returns false and
            // leaves the callback for a later reply or timeout.
            matched = (this.model == model && this.feature == feature);
            if (matched) {
                callback = pendingCallback;
                pendingCallback = null;
            }
        }

        if (callback != null) {
            callback.onSuccess();
        }
        return matched;
    }

    public synchronized void clearCallback() {
        pendingCallback = null;
    }

    public void parseResponse(byte[] message) {
        // A success response resolves the pending callback without any model or feature check.
        if (ByteUtils2.isSuccessResponse(message)) {
            BleLog.i("parseErrorMsg: 指令执行成功");
            CRPCommandCallback callback;
            synchronized (this) {
                callback = pendingCallback;
                pendingCallback = null;
            }
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        // Non-success replies shorter than 4 bytes carry no error code and are ignored, which
        // leaves the callback pending.
        if (message.length < 4) {
            return;
        }

        // 前 4 字节为错误码，其后为 UTF-8 错误信息
        byte[] code = new byte[4];
        System.arraycopy(message, 0, code, 0, 4);
        int errorCode = ByteUtils2.readInt(code);
        String msg = "";
        // For example, a 9-byte reply gives a code from bytes 0 to 3 and a 5-byte UTF-8 message; a
        // reply of exactly 4 bytes gives an empty message.
        if (message.length > 4) {
            byte[] body = new byte[message.length - 4];
            System.arraycopy(message, 4, body, 0, body.length);
            msg = new String(body, StandardCharsets.UTF_8);
        }
        BleLog.e("parseErrorMsg: 指令写入错误，code: " + errorCode + ", msg: " + msg);

        // takePending clears the callback under the lock, so a concurrent timeout or success
        // cannot invoke it a second time; the finally block tells WifiEnabler even if the callback
        // throws.
        PendingCommand pending = takePending();
        try {
            CRPCommandCallback callback = pending.callback;
            if (callback != null) {
                callback.onFailure(errorCode);
            }
        } finally {
            notifyResult(pending, errorCode, msg);
        }
    }

    public void handleTimeout() {
        final PendingCommand pending = takePending();
        BleLog.e("writeCmd timeout, model = " + pending.model + ", feature = " + pending.feature);

        try {
            CRPCommandCallback callback = pending.callback;
            if (callback != null) {
                // Timeouts are reported with code -1 and an empty message.
                callback.onFailure(-1);
            }
        } finally {
            notifyResult(pending, -1, "");
        }
    }

    public final synchronized PendingCommand takePending() {
        // Model and feature are copied as well, because they are never cleared and the next
        // beginCommand overwrites them.
        PendingCommand pending = new PendingCommand(model, feature, pendingCallback);
        pendingCallback = null;
        return pending;
    }

    public static void notifyResult(PendingCommand pending, int code, String msg) {
        // 以下指令失败时通知 WifiEnabler
        if (pending.model == 4 && pending.feature == 1
                || pending.model == 2 && pending.feature == 13
                || pending.model == 4 && pending.feature == 8) {
            WifiEnabler.getInstance().onEnableFailed(code, msg);
        }
    }
}
