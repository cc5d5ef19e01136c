package com.dravelio.filetransfer;

import com.dravelio.util.ByteUtils2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Random-access reader over the file being uploaded. length and computeCrc count from a start
 * offset and stop at an optional limit, while readRange reads at the absolute positions the device
 * asks for. open returns null when the file is missing or cannot be opened. close releases the
 * handle.
 */
public class FileChunkReader {
    private RandomAccessFile file;

    /**
     * offset is the first byte covered by length and computeCrc. A limit of -1 means no limit, and
     * endOffset, which setLimit sets, is offset plus limit.
     */
    int offset;
    int limit;
    private int endOffset;

    public static FileChunkReader open(File file, int offset){
        if(file == null || !file.exists()) return null;
        FileChunkReader reader = new FileChunkReader();
        reader.limit = -1;
        reader.offset = offset;
        try {
            reader.file = new RandomAccessFile(file,"r");
        } catch (Exception e) {
            e.printStackTrace();
            reader.close();
        }
        return reader.file == null? null:reader;
    }

    /**
     * Reads 4 KiB blocks starting at offset and chains each block's CRC into the next, starting
     * from 0xFEEA. It returns -1 on an I/O error. A 10000-byte file with no limit is hashed as
     * blocks of 4096, 4096 and 1808 bytes.
     */
    public int computeCrc(){
        int result = CrcUtils.CRC_SEED;
        int off = offset;
        try {
            file.seek(off);
            byte[] buff = new byte[4 * 1024];
            while (true) {
                int read = file.read(buff);
                if(read == -1){
                    break;
                }else{
                    byte[] safeBuff = null;
                    // With a limit, the last block is cut to the bytes left before endOffset. For
                    // offset 0 and limit 5000, the blocks are 4096 and 904 bytes, and the next
                    // pass stops.
                    if(-1 != limit){
                        int available = endOffset - off;
                        if(available > 0){
                            if(available < buff.length){
                                safeBuff = new byte[available];
                            }
                        }else{
                            break;
                        }
                    }
                    // A full, uncut block is hashed in place and not copied.
                    if(read == buff.length && safeBuff == null){
                        safeBuff = buff;
                    }else{
                        if(safeBuff == null){
                            safeBuff = new byte[read];
                        }
                        System.arraycopy(buff, 0, safeBuff, 0, safeBuff.length);
                    }
                    off += safeBuff.length;
                    byte[] crcBytes = CrcUtils.computeCrc(safeBuff, result);
                    result = ByteUtils2.bytesToShort(crcBytes[0],crcBytes[1]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * Returns the limit if one is set, otherwise the file length minus offset: a 20000-byte file
     * opened at 4000 gives 16000. It returns -1 if the size cannot be read.
     */
    public int length(){
        if(-1 != limit){
            return limit;
        }
        int len = -1;
        try {
            len = (int) (file.length() - offset);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return len;
    }

    /**
     * The request is clamped to the bytes left in the file. Asking for 8000 at 6000 in a
     * 10000-byte file returns a 4000-byte slice. A request at or past the end with readSize above
     * zero returns null, and readSize 0 returns an empty array.
     */
    public byte[] readRange(int dstOffset,int readSize){
        if(dstOffset < 0 || readSize < 0){
            return null;
        }
        try {
            long remaining = file.length() - dstOffset;
            int size = (int) Math.min(readSize, Math.max(remaining, 0L));
            if(size == 0 && readSize > 0){
                return null;
            }
            file.seek(dstOffset);
            byte[] buff = new byte[size];
            int read = file.read(buff);
            if(read == readSize){
                return buff;
            }else if(read != -1){
                byte[] slice = new byte[read];
                System.arraycopy(buff, 0, slice, 0, read);
                return slice;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void close() {
        try {
            if(file != null) {
                file.close();
                file = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * endOffset is derived from offset, so this only gives the right end after open has set
     * offset.
     */
    public void setLimit(int limit) {
        this.limit = limit;
        endOffset = limit + offset;
    }

}
