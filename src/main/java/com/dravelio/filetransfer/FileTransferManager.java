package com.dravelio.filetransfer;

import com.google.protobuf.ByteString;
import com.dravelio.command.PacketWriter;
import com.dravelio.command2.CommandMessage;
import com.dravelio.glasses.conn.bean.TeleprompterFileTransferMeta;
import com.dravelio.glasses.conn.listener.CRPFileTransListener;
import com.dravelio.glasses.conn.protos.ReqTranTeleFile;
import com.dravelio.glasses.conn.protos.StartTranFile;
import com.dravelio.glasses.conn.protos.TranFileData;
import com.dravelio.glasses.conn.protos.TranFileStateInfo;
import com.dravelio.glasses.util.BleLog;
import com.dravelio.protocol.PacketBuilder;
import com.dravelio.util.ByteUtils2;

import java.io.File;
import java.util.Timer;

/**
 * Drives one file upload to the device as a process-wide singleton. setFile wraps the file in a
 * FileChunkReader. start sends a StartTranFile command and arms a one-second
 * watchdog, after which the device drives the transfer. Chunk requests arrive at sendChunk, and
 * state changes at onStateChanged, which answers CRC requests and ends the transfer on success or
 * failure. Every end path cancels the timer, closes the reader and notifies the listener. The
 * order is setListener, then setFile, then start.
 */
public class FileTransferManager {

    /**
     * Reason codes passed to CRPFileTransListener.onError.
     */
    public static final int ERROR_TIMEOUT = 2;
    public static final int ERROR_NO_FILE = 1;
    public static final int ERROR_TRANS_FAILED = 3;
    public static final int ERROR_FILE_CMD = 4;

    private String fileName;
    private CRPFileTransListener listener;
    private FileChunkReader reader;
    /**
     * Seconds since the last sign of progress. TransferTimeoutTask reads and changes it under the
     * manager lock, so every write here also holds that lock.
     */
    int waitCount;
    int maxWaitSeconds;
    private Timer timer;

    /**
     * Built by the class initializer on the first getInstance call, with a 30-second limit and a
     * fresh timer.
     */
    public static class Holder{
        // 单例对象
        public static final FileTransferManager INSTANCE;
        static {
            FileTransferManager m = new FileTransferManager();
            m.maxWaitSeconds = 30;
            m.timer = new Timer();
            m.waitCount = 0;
            INSTANCE = m;
        }
    }

    public static FileTransferManager getInstance(){
        return Holder.INSTANCE;
    }

    /**
     * A null or missing file aborts with ERROR_NO_FILE. offset is the first byte the reader counts
     * for length and CRC.
     */
    public void setFile(File file, int offset) {
        if(file == null){
            abort(ERROR_NO_FILE);
            return;
        }
        fileName = file.getName();
        reader = FileChunkReader.open(file,offset);
        if (reader == null) abort(ERROR_NO_FILE);
    }

    public void setListener(CRPFileTransListener listener) {
        this.listener = listener;
    }

    public void start(StartTranFile.FileType type) {
        start(type, null);
    }

    /**
     * Without a reader, setFile has already reported ERROR_NO_FILE, so nothing is sent. A negative
     * length means the reader could not read the file size, so no command is sent. The
     * size is sent as an int. Teleprompter metadata is attached only for Tele files, and each
     * optional field is attached only when the metadata reports it.
     */
    public void start(StartTranFile.FileType type, TeleprompterFileTransferMeta teleprompterFileTransferMeta) {
        if (reader == null) return;
        long fileLen = reader.length();
        if(fileLen < 0){
            abort(ERROR_FILE_CMD);
            return;
        }

        StartTranFile.Builder builder = StartTranFile.newBuilder()
                .setFileName(fileName)
                .setType(type).
                setFileSize((int)fileLen);

        if(type == StartTranFile.FileType.Tele) {
            if (teleprompterFileTransferMeta != null) {
                if(teleprompterFileTransferMeta.hasStamp()){
                    builder.setFileStampId(teleprompterFileTransferMeta.getFileStampId());
                }
                if(teleprompterFileTransferMeta.hasUpdateStamp()){
                    builder.setUpdateStampId(teleprompterFileTransferMeta.getUpdateStampId());
                }
                if(teleprompterFileTransferMeta.hasLineTable()){
                    builder.setTotalLines(teleprompterFileTransferMeta.getTotalLines());
                    builder.addAllLineTextOffsets(teleprompterFileTransferMeta.getLineTextOffsets());
                }
            }
        }

        StartTranFile req =builder.build();
        byte[] body = req.toByteArray();
        byte[] packet = PacketBuilder.buildPacketWithPayload(8, 0, body);
        PacketWriter.getInstance().enqueue(packet, CommandMessage.Priority.HIGH, new FileCmdCallback(this));
        // abort and success cancel the timer and set it to null, and a cancelled Timer cannot take
        // new tasks, so a new one is built here.
        if (timer == null) timer = new Timer();
        synchronized (this) {
            waitCount = 0;
        }
        // First tick after one second, then one tick every second.
        timer.schedule(new TransferTimeoutTask(this), 1000, 1 * 1000);
        if(listener != null) listener.onStarting();
    }

    /**
     * The device asks for pktSize bytes at pktOffset. Each request resets the watchdog, and a
     * negative offset sends nothing and reports no progress.
     */
    public void sendChunk(ReqTranTeleFile info) {
        if(reader == null) {
            BleLog.e("FileManager is null");
            return;
        }

        synchronized (this) {
            waitCount = 0;
        }

        int dstOffset = info.getPktOffset();
        int readSize = info.getPktSize();
        if(dstOffset >= 0) {
            // A null read, past end of file or on an I/O error, aborts the transfer.
            byte[] bytes = reader.readRange(dstOffset, readSize);
            if (bytes == null) {
                BleLog.e("bytes is null");
                abort(ERROR_FILE_CMD);
            } else {
                TranFileData read = TranFileData.newBuilder().setData(ByteString.copyFrom(bytes, 0, bytes.length)).build();
                byte[] body = read.toByteArray();
                byte[] packet = PacketBuilder.buildPacketWithPayload(8, 2, body);
                PacketWriter.getInstance().enqueue(packet, CommandMessage.Priority.HIGH, new FileCmdCallback(this));
            }
            FileChunkReader r = reader;
            if (r != null) {
                // Progress uses the requested offset, not the end of the chunk. Offset 5000 of a
                // 20000-byte length gives 25, so the last chunk reports below 100 and completion
                // comes through onCompleted.
                int progress = (int) (dstOffset * 100L / r.length());
                if (listener != null) listener.onProgressChanged(progress);
            }
        }
    }

    /**
     * Succed releases resources like abort does but reports onCompleted. Fail aborts with
     * ERROR_TRANS_FAILED. CrcCheck answers with a CrcCheck state that carries the file's CRC, or
     * is ignored once the transfer has ended. Other states are ignored.
     */
    public void onStateChanged(TranFileStateInfo stateInfo) {
        switch (stateInfo.getState()){
            case Succed:
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (reader != null) {
                    reader.close();
                    reader = null;
                }
                if(listener != null) listener.onCompleted();
                break;

            case Fail:
                abort(ERROR_TRANS_FAILED);
                break;

            case CrcCheck:
                // a CRC request after the transfer has ended has no file left to check
                if (reader == null) {
                    BleLog.e("FileManager is null");
                    break;
                }
                int fileCrc = reader.computeCrc();
                BleLog.i("fileCRC: " + fileCrc);
                // The CRC is a 16-bit value, but it is sent in the intToBytes encoding.
                byte[] bytes = ByteUtils2.intToBytes(fileCrc);
                TranFileStateInfo.Builder stateBuilder = TranFileStateInfo.newBuilder().setState(TranFileStateInfo.TranState.CrcCheck);
                TranFileStateInfo s = stateBuilder.setCrc(ByteString.copyFrom(bytes, 0, bytes.length)).build();
                byte[] packet = PacketBuilder.buildPacketWithPayload(8, 3, s.toByteArray());
                PacketWriter.getInstance().enqueue(packet, CommandMessage.Priority.HIGH, new FileCmdCallback(this));
                break;

            default:
                break;
        }
    }

    /**
     * Package-private so that FileCmdCallback and TransferTimeoutTask can end the transfer. The
     * timer and reader are set to null, so a repeated call only notifies the listener again.
     */
    void abort(int reason) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
        if (listener != null) listener.onError(reason);
    }
}
