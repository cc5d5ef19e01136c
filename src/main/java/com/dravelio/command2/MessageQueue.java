/*
 * Holds pending CommandMessages in a linked list, with HIGH priority messages at the head and
 * NORMAL ones at the tail. The sender peeks at the head and removes it only after it has been
 * sent.
 */
package com.dravelio.command2;

import com.dravelio.glasses.util.BleLog;
import com.dravelio.util.ByteUtils2;

import java.util.LinkedList;

/**
 * message queue
 */
public class MessageQueue {

    public final LinkedList<CommandMessage> messages = new LinkedList<>();

    public MessageQueue() {
    }

    /**
     * insert message to queue
     *
     * @param message message
     */
    public synchronized void enqueue(CommandMessage message) {
        // Null messages are ignored silently.
        if (message == null) {
            return;
        }
        // Each HIGH message goes in front of everything already queued, so two HIGH messages
        // queued in turn come out newest first.
        if (message.getPriority() == CommandMessage.Priority.HIGH) {
            messages.addFirst(message);
        } else {
            messages.add(message);
        }
        BleLog.d("insert message queue: " + ByteUtils2.toHex(message.getPayload()));
        BleLog.d("insert message queue size: " + messages.size());
    }

    /**
     * remove message from queue
     *
     * @param message message
     * @return result: true-success, false-fail
     */
    public synchronized boolean remove(CommandMessage message) {
        if (message == null) {
            return false;
        }
        // CommandMessage does not override equals, so this removes the first entry that is the
        // same object.
        boolean result = messages.remove(message);
        if (result) {
            BleLog.d("remove message queue: " + ByteUtils2.toHex(message.getPayload()));
        }
        return result;
    }

    /**
     * view queue header
     *
     * @return header
     */
    public synchronized CommandMessage peek() {
        // Returns null on an empty queue instead of letting getFirst throw.
        if (hasMessages()) {
            return messages.getFirst();
        }
        return null;
    }

    /**
     * whether the queue has messages
     *
     * @return result: true-not empty, false-empty
     */
    public synchronized boolean hasMessages() {
        return !messages.isEmpty();
    }

    public synchronized void clear() {
        messages.clear();
    }
}
