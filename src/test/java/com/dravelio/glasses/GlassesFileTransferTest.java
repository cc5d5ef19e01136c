/*
 * Writes a 1500-byte file and sends it through connection.sendUiFile twice, then compares what
 * each Transfer listener recorded. When the file is left as it is, the transfer ends in done and
 * the glasses hold the same bytes. When the file is overwritten at progress 0, the transfer ends
 * in error 3. A second test sends a path that does not exist. It then hands the
 * FileTransferManager singleton a CrcCheck state directly, to show that nothing more reaches the
 * finished transfer's listener.
 */
package com.dravelio.glasses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dravelio.filetransfer.FileTransferManager;
import com.dravelio.glasses.conn.listener.CRPFileTransListener;
import com.dravelio.glasses.conn.protos.TranFileStateInfo;

import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A UI file sent over BLE in the chunks the glasses ask for, then checked by its CRC. */
public class GlassesFileTransferTest extends GlassesTestBase {

    /**
     * Records the transfer's end; when changeFile is set, the file changes after its first chunk is
     * read.
     */
    static class Transfer implements CRPFileTransListener {
        /**
         * Holds only start, done and error entries, because progress calls add nothing, which
         * keeps the expected lists short.
         */
        final List<String> events = new ArrayList<>();
        final File file;
        final boolean changeFile;

        Transfer(File file, boolean changeFile) {
            this.file = file;
            this.changeFile = changeFile;
        }

        @Override public void onStarting() { events.add("start"); }
        @Override public void onCompleted() { events.add("done"); }
        @Override public void onError(int code) { events.add("error " + code); }

        @Override
        public void onProgressChanged(int progress) {
            if (changeFile && progress == 0) {
                // Writing one byte at offset 0 of the rw file turns byte 0 (value 0) into '#' and
                // keeps the length at 1500, so only the content, and with it the CRC, differs.
                try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
                    f.write('#');
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @Test
    public void uiFileIsSentAndAFileChangedMidwayFailsItsCrc() throws Exception {
        connect();
        File file = File.createTempFile("ui-file", ".bin");
        byte[] content = new byte[1500];
        for (int i = 0; i < content.length; i++) {
            // The cast wraps i, so the bytes run 0 to 255 and repeat: 1500 bytes are five full
            // cycles plus 220.
            content[i] = (byte) i;
        }
        Files.write(file.toPath(), content);

        Transfer sent = new Transfer(file, false);
        connection.sendUiFile(file, sent);
        idle(3000);
        assertEquals(List.of("start", "done"), sent.events);
        assertArrayEquals(content, glasses.state.lastFile);

        Transfer changed = new Transfer(file, true);
        connection.sendUiFile(file, changed);
        idle(3000);
        assertEquals(List.of("start", "error " + 3), changed.events);
    }

    @Test
    public void aMissingFileReportsNoFileAndALateCrcRequestIsIgnored() {
        connect();
        Transfer missing = new Transfer(new File("no-such-ui-file.bin"), false);
        connection.sendUiFile(missing.file, missing);
        idle(300);
        assertEquals(List.of("error " + FileTransferManager.ERROR_NO_FILE), missing.events);
        FileTransferManager.getInstance().onStateChanged(TranFileStateInfo.newBuilder()
                .setState(TranFileStateInfo.TranState.CrcCheck).build());
        assertEquals(1, missing.events.size());
    }
}
