/*
 * Decides whether a BLE scan record advertises a given device address. The expected address is
 * first normalized to upper-case colon form. The record is then walked as length-prefixed
 * advertising structures, looking for a manufacturer-specific entry with two fixed identifier
 * bytes, one of two fixed markers and an embedded six-byte address. The match succeeds if the
 * expected address equals that embedded address in either byte order.
 */
package com.dravelio.jieli;

import java.util.Locale;

class OtaAddressUtils {
    public static final byte[] markerForward = new byte[]{0x41, 0x54, 0x4F, 0x4C, 0x4A};
    public static final byte[] markerReverse = new byte[]{0x4A, 0x4C, 0x4F, 0x54, 0x41};

    public static boolean matchesAdvertisedAddress(String deviceAddress, byte[] scanRecord) {
        if (scanRecord == null || deviceAddress == null || deviceAddress.length() == 0) {
            return false;
        }
        String expectedAddress = normalizeAddress(deviceAddress);
        if (expectedAddress == null) {
            return false;
        }
        AddressPair advertisedAddress = parseAdvertisedAddress(scanRecord);
        return advertisedAddress != null
                && (expectedAddress.equals(advertisedAddress.address)
                || expectedAddress.equals(advertisedAddress.reversedAddress));
    }

    private static AddressPair parseAdvertisedAddress(byte[] scanRecord) {
        // Each structure is a length byte followed by that many bytes, the first of which is the
        // type. A zero length, or a structure running past the end of the array, stops parsing
        // with no result.
        int index = 0;
        while (index < scanRecord.length) {
            int dataLength = scanRecord[index] & 0xff;
            if (dataLength == 0) {
                return null;
            }
            int nextIndex = index + 1 + dataLength;
            if (nextIndex > scanRecord.length || dataLength < 1) {
                return null;
            }
            int adType = scanRecord[index + 1] & 0xff;
            if (adType == 0xff) {
                // Without the type byte, the payload must hold at least 14 bytes. These are two
                // identifier bytes, the five-byte marker at index+4, one byte at index+9 that must
                // be zero, and six address bytes from index+10 to index+15.
                dataLength--;
                if (dataLength >= 14 && scanRecord[index + 2] == 0x05 && scanRecord[index + 3] == (byte) 0xd6) {
                    int markerIndex = index + 4;
                    boolean forwardMarker = hasMarker(scanRecord, markerIndex, markerForward);
                    boolean reverseMarker = hasMarker(scanRecord, markerIndex, markerReverse);
                    if (forwardMarker || reverseMarker) {
                        // Only the first qualifying entry is returned. An entry whose byte at
                        // index+9 is non-zero is skipped, and the walk continues with the next
                        // structure.
                        int addressIndex = index + 10;
                        if (scanRecord[index + 9] == 0) {
                            byte[] address = new byte[6];
                            System.arraycopy(scanRecord, addressIndex, address, 0, address.length);
                            return new AddressPair(formatAddress(address, false), formatAddress(address, true));
                        }
                    }
                }
            }
            index = nextIndex;
        }
        return null;
    }

    private static boolean hasMarker(byte[] source, int offset, byte[] marker) {
        for (int i = 0; i < marker.length; i++) {
            if (source[offset + i] != marker[i]) {
                return false;
            }
        }
        return true;
    }

    public static String formatAddress(byte[] address, boolean reverse) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < address.length; i++) {
            // With reverse set, bytes are emitted last-first; for example, bytes 01..06 give
            // "06:05:04:03:02:01".
            int sourceIndex = reverse ? address.length - 1 - i : i;
            if (i > 0) {
                builder.append(':');
            }
            builder.append(String.format(Locale.US, "%02X", address[sourceIndex] & 0xff));
        }
        return builder.toString();
    }

    public static String normalizeAddress(String address) {
        if (address == null || address.length() == 0) {
            return null;
        }
        // After trimming and upper-casing, only the 17-character form of six hex pairs with colons
        // is accepted. For example, " aa:bb:cc:dd:ee:0f" becomes "AA:BB:CC:DD:EE:0F", while dashes
        // or a missing pair give null.
        String normalized = address.trim().toUpperCase(Locale.US);
        if (normalized.length() != 17) {
            return null;
        }
        for (int i = 0; i < normalized.length(); i++) {
            char c = normalized.charAt(i);
            // Positions 2, 5, 8, 11 and 14 must be colons, and every other position must be a hex
            // digit.
            if (i % 3 == 2) {
                if (c != ':') {
                    return null;
                }
                continue;
            }
            if ((c < '0' || c > '9') && (c < 'A' || c > 'F')) {
                return null;
            }
        }
        return normalized;
    }

    public static class AddressPair {
        public final String address;
        public final String reversedAddress;

        public AddressPair(String address, String reversedAddress) {
            this.address = address;
            this.reversedAddress = reversedAddress;
        }
    }
}
