/*
 * Serializes outgoing messages so only one is in flight at a time. Command and data messages go to
 * PacketWriter, and OTA messages go to CommandSender. sendMessage queues a message and calls
 * handleNextMessage, which sends the head, marks handling incomplete and arms a five-second
 * timeout on the main-thread handler. Completion comes back through onWriteCompleted or abort,
 * which clear the in-flight state and send the next message. A timeout resets both transports and
 * resumes the queue after a short delay. While OTA is active, only OTA messages are accepted.
 */
package com.dravelio.command2;

import android.os.Handler;
import android.os.Looper;

import com.dravelio.glasses.util.BleLog;
import com.dravelio.command.CommandState;
import com.dravelio.command.PacketWriter;
import com.dravelio.jieli.CommandSender;
import com.dravelio.util.ByteUtils2;

/**
 * message sender
 */
public class MessageSender {

    public static class InstanceHolder {
        public static final MessageSender INSTANCE = new MessageSender();
    }

    public static MessageSender getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Milliseconds after a send before the in-flight message counts as timed out.
     */
    private static final int MESSAGE_TIMEOUT = 5 * 1000;

    private static final int MESSAGE_HANDLE_RESET_DELAY = 200;

    public final MessageQueue queue = new MessageQueue();

    public final Handler handler = new Handler(Looper.getMainLooper());

    public CommandMessage currentMessage;

    /**
     * True when no message is in flight; handleNextMessage sends only while this is true.
     */
    public boolean handleComplete = true;

    public long lastSendTime = 0;
    /**
     * Set when a command times out, so that isStaleResponse can recognise a late reply carrying
     * the recorded model and feature bytes.
     */
    public boolean awaitingResponse;
    public byte responseModel;
    public byte responseFeature;
    public boolean otaActive;

    /**
     * check timeout
     */
    public final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            synchronized (MessageSender.this) {
                if (getHandleComplete()) {
                    return;
                }
                if (isTimedOut()) {
                    handleTimeout();
                } else {
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, MESSAGE_TIMEOUT);
                }
            }
        }
    };

    /**
     * Posted by handleTimeout. It clears awaitingResponse, marks the sender idle and sends the
     * next queued message, so a late reply counts as stale only in the delay before this runs.
     */
    public final Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            synchronized (MessageSender.this) {
                awaitingResponse = false;
                currentMessage = null;
                setHandleComplete(true);
                handleNextMessage();
            }
        }
    };

    public MessageSender() {
    }

    /**
     * insert message to queue
     *
     * @param message message
     */
    public synchronized void sendMessage(CommandMessage message) {
        if (message == null) {
            return;
        }
        // During OTA, non-OTA messages are dropped rather than queued, so they are not sent after
        // the session ends either.
        if (otaActive && message.getType() != CommandMessage.TYPE_OTA) {
            BleLog.w("drop non OTA message during JieLi OTA session");
            return;
        }
        queue.enqueue(message);
        handleNextMessage();
    }

    public final synchronized void handleNextMessage() {
        if (!queue.hasMessages()) {
            BleLog.i("message queue is null");
            return;
        }
        BleLog.i("isMessageHandleComplete: " + getHandleComplete());
        // While a message is in flight nothing is sent; the call only forces a timeout once
        // MESSAGE_TIMEOUT has passed since the last send.
        if (!getHandleComplete()) {
            if (isTimedOut()) {
                handleTimeout();
            }
            return;
        }
        CommandMessage message = queue.peek();
        if (message == null) {
            BleLog.i("ble message is null");
            handleNextMessage();
            return;
        }
        int messageType = message.getType();
        // a message of an unknown type can never be sent: it leaves the queue, and the next one
        // is tried
        if (messageType < CommandMessage.TYPE_COMMAND || messageType > CommandMessage.TYPE_OTA) {
            BleLog.w("drop message of unknown type " + messageType);
            queue.remove(message);
            handleNextMessage();
            return;
        }
        boolean sent = switch (messageType) {
            case CommandMessage.TYPE_DATA, CommandMessage.TYPE_COMMAND ->
                    PacketWriter.getInstance().startWrite(message);
            case CommandMessage.TYPE_OTA ->
                    CommandSender.getInstance().sendPayload(message.getPayload());
            default -> false;
        };
        // A busy transport leaves the message at the head of the queue. If five seconds have
        // passed since the last send, both transports are reset and the send is retried once; the
        // next reset waits another five seconds. Because lastSendTime starts at 0, the first busy
        // result after start always counts as timed out.
        if (!sent) {
            BleLog.i("handleNextMessage: sender busy, keep message in queue");
            if (isTimedOut()) {
                releaseSenders();
                lastSendTime = System.currentTimeMillis();
                handleNextMessage();
            }
            return;
        }
        // The message leaves the queue only after a transport accepted it. The send time is then
        // recorded and the timeout re-armed from this moment.
        queue.remove(message);
        currentMessage = message;
        setHandleComplete(false);
        lastSendTime = System.currentTimeMillis();
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, MESSAGE_TIMEOUT);
    }

    /**
     * Does nothing when idle. For a timed-out TYPE_COMMAND payload of at least six bytes, bytes 4
     * and 5 are kept as the expected reply model and feature. handleComplete stays false until
     * resetTask runs, so nothing new is sent during that delay.
     */
    public final synchronized void handleTimeout() {
        if (handleComplete || currentMessage == null) {
            return;
        }
        BleLog.e("message handle timeout");
        handler.removeCallbacks(timeoutTask);
        CommandMessage message = currentMessage;
        boolean isCommand = message.getType() == CommandMessage.TYPE_COMMAND;
        if (isCommand) {
            byte[] payload = message.getPayload();
            if (!ByteUtils2.isEmpty(payload) && payload.length > 5) {
                responseModel = payload[4];
                responseFeature = payload[5];
                awaitingResponse = true;
            }
        }
        currentMessage = null;
        try {
            releaseSenders();
            if (isCommand) {
                CommandState.getInstance().handleTimeout();
            }
        } finally {
            handler.removeCallbacks(resetTask);
            handler.postDelayed(resetTask, MESSAGE_HANDLE_RESET_DELAY);
        }
    }

    /**
     * Drops the in-flight message and every queued one and cancels both tasks. It sends nothing
     * afterwards and leaves otaActive unchanged.
     */
    public synchronized void reset() {
        handler.removeCallbacks(timeoutTask);
        handler.removeCallbacks(resetTask);
        currentMessage = null;
        awaitingResponse = false;
        CommandState.getInstance().clearCallback();
        setHandleComplete(true);
        queue.clear();
    }

    public final boolean isTimedOut() {
        long period = System.currentTimeMillis() - lastSendTime;
        BleLog.i("period: " + period);
        return period >= MESSAGE_TIMEOUT;
    }

    public synchronized void endOta() {
        otaActive = false;
        reset();
    }

    public boolean getHandleComplete() {
        return handleComplete;
    }

    /**
     * Marks the in-flight message finished, then sends the next queued one at once. As it cancels
     * a pending resetTask, it clears awaitingResponse as that task would.
     */
    public synchronized void abort() {
        handler.removeCallbacks(timeoutTask);
        handler.removeCallbacks(resetTask);
        awaitingResponse = false;
        currentMessage = null;
        setHandleComplete(true);
        handleNextMessage();
    }

    public void releaseSenders() {
        PacketWriter.getInstance().reset();
        CommandSender.getInstance().reset();
    }

    /**
     * A data write completes the current message at once, so a finished write of type 1 calls
     * abort and moves on. A command write that arrives while idle only retries the queue head. Any
     * other case, such as a command still in flight or an OTA write, waits for the device reply or
     * the timeout.
     */
    public synchronized void onWriteCompleted(int messageType) {
        boolean transportIdle = handleComplete;
        WriteAction action;
        if (messageType == CommandMessage.TYPE_DATA) {
            action = WriteAction.COMPLETE_CURRENT;
        } else if (messageType == CommandMessage.TYPE_COMMAND && transportIdle) {
            action = WriteAction.RETRY_PENDING;
        } else {
            action = WriteAction.WAIT_FOR_RESPONSE;
        }
        BleLog.d("transport write completed, messageType=" + messageType
                + ", action=" + action
                + ", thread=" + Thread.currentThread().getName());
        switch (action) {
            case COMPLETE_CURRENT -> abort();
            case RETRY_PENDING -> handleNextMessage();
            case WAIT_FOR_RESPONSE -> {
            }
        }
    }

    /**
     * Switching the mode always empties the queue, so messages queued under the old mode are
     * discarded; endOta does the same.
     */
    public synchronized void startOta() {
        otaActive = true;
        reset();
    }

    /**
     * Matches only while awaitingResponse is set. The reply matches if it carries the model and
     * feature of the timed-out command, or if nothing is in flight and it is model 0xFF with
     * feature 0x00. This method never clears awaitingResponse itself.
     */
    public synchronized boolean isStaleResponse(byte model, byte feature) {
        if (!awaitingResponse) {
            return false;
        }
        boolean matchesCurrentRequest = model == responseModel && feature == responseFeature;
        boolean unknownErrorResponse = currentMessage == null && model == (byte) 0xFF && feature == 0x00;
        if (matchesCurrentRequest || unknownErrorResponse) {
            BleLog.e("drop timeout response, model = " + model + ", feature = " + feature);
            return true;
        }
        return false;
    }

    /**
     * Not synchronized itself; callers inside this class hold the sender's lock.
     */
    public void setHandleComplete(boolean messageHandleComplete) {
        BleLog.i("setMessageHandleComplete: " + messageHandleComplete);
        handleComplete = messageHandleComplete;
    }

    public enum WriteAction {
        COMPLETE_CURRENT,
        RETRY_PENDING,
        WAIT_FOR_RESPONSE
    }

}
