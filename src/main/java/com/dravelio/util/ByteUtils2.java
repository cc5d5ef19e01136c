/*
 * Byte helpers shared by the frame builders, the frame reader, the command queue and the file
 * transfer. Two-byte values passed as two bytes are given high byte first: bytesToInt(high, low)
 * and bytesToShort(high, low). The frame length is written low byte first, so the reader's
 * bytesToInt(value[3], value[2]) gives back the length that lengthToBytes wrote.
 */
package com.dravelio.util;

public class ByteUtils2 {

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    /** A reply with no payload means success. */
    public static boolean isSuccessResponse(byte[] bytes) {
        return isEmpty(bytes);
    }

    /** Frame length: low byte first. */
    public static byte[] lengthToBytes(int length) {
        return new byte[]{(byte) length, (byte) (length >> 8)};
    }

    public static int bytesToInt(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /** 16-bit value, high byte first. */
    public static byte[] shortToBytes(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static int bytesToShort(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /** 32-bit value, high byte first. */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** Reads the four bytes that intToBytes writes. */
    public static int readInt(byte[] bytes) {
        return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
    }

    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static String toHex(byte[] bytes) {
        return toHexString(bytes);
    }

    public static String toLogString(byte[] bytes) {
        return toHexString(bytes);
    }

    public static String bytesToString(byte[] bytes) {
        return toHexString(bytes);
    }

    /** Device id: its bytes as hex digits without separators. */
    public static String toIdString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
