package com.dravelio.filetransfer;

import com.dravelio.util.ByteUtils2;

/**
 * Computes a 16-bit CRC over a byte array. The running value is passed back in as init, so a file
 * can be processed block by block.
 */
public class CrcUtils {
    public static final int CRC_SEED = 0xFEEA;

    // Byte-wise CRC-16 update, starting from init
    public static byte[] computeCrc(byte[] bytes,int init) {
        // Null input returns CRC_SEED encoded with intToBytes, not a computed checksum.
        if(bytes == null) {
            return ByteUtils2.intToBytes(CRC_SEED);
        }
        int crc = init;
        int len = bytes.length;
        for(int i = 0; i < len;++i){
            byte sr = bytes[i];
            // The two bytes of the running CRC are swapped and then XORed with the input byte. The
            // three shift-and-XOR steps that follow mix the low byte into the result.
            int result = ((crc & 0xFF) << 8 | (crc & 0xFF00) >> 8) ^ (sr & 0xFF);
            result = result ^ (result & 0xFF) >> 4;
            result = result ^ (result & 0xFF) << 12;
            result = result ^ (result & 0xFF) << 5;
            crc = result;
        }
        return ByteUtils2.shortToBytes(crc);
    }
}
