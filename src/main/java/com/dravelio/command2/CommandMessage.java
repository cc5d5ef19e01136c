/*
 * A queued message holding payload bytes, a transport type that picks the sender, a queue priority
 * and an optional result callback.
 */
package com.dravelio.command2;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

/**
 * message model
 */
public class CommandMessage {

    /**
     * command type
     */
    public static final int TYPE_COMMAND = 0;
    /**
     * data type
     */
    public static final int TYPE_DATA = 1;
    /**
     * ota type
     */
    public static final int TYPE_OTA = 2;

    public enum Priority {
        /**
         * appended to the end of the queue
         */
        NORMAL,
        /**
         * inserted at the head of the queue
         */
        HIGH
    }

    public final byte[] payload;
    /**
     * This is the only non-final field. Only the four-argument constructor sets it, so messages
     * built any other way carry a null callback.
     */
    public CRPCommandCallback callback;
    public final Priority priority;
    public final int type;

    /**
     * The argument order here is type then payload, the reverse of the other constructors.
     * Priority is always NORMAL and callback stays null.
     */
    public CommandMessage(int type, byte[] payload) {
        this.priority = Priority.NORMAL;
        this.type = type;
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    public CRPCommandCallback getCallback() {
        return callback;
    }

    public Priority getPriority() {
        return priority;
    }

    public int getType() {
        return type;
    }

    public CommandMessage(byte[] payload, int type, Priority priority) {
        this.payload = payload;
        this.type = type;
        this.priority = priority;
    }

    public CommandMessage(byte[] payload, int type, Priority priority, CRPCommandCallback callback) {
        this.payload = payload;
        this.type = type;
        this.priority = priority;
        this.callback = callback;
    }
}
