package com.dravelio.filetransfer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** The file CRC, chained over 4 KiB blocks, is the CRC-16 of the whole file. */
public class FileChunkReaderTest {

    /** CRC-16 with polynomial 0x1021, bit by bit, as the device checks it. */
    static int crc16(byte[] data, int crc) {
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }

    @Test
    public void crcOverBlocksEqualsCrcOfWholeFile() throws Exception {
        byte[] content = new byte[10000];
        new Random(7).nextBytes(content);
        File file = File.createTempFile("ui-file", ".bin");
        Files.write(file.toPath(), content);
        FileChunkReader reader = FileChunkReader.open(file, 0);
        assertEquals(crc16(content, CrcUtils.CRC_SEED), reader.computeCrc() & 0xFFFF);
        reader.close();
    }
}
