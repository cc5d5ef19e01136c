package com.dravelio.filetransfer;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.util.BleLog;

/**
 * Reports the outcome of a queued file-transfer packet: a failure aborts the owning manager's
 * transfer with ERROR_FILE_CMD, and a success is only logged.
 */
class FileCmdCallback implements CRPCommandCallback {

    private final FileTransferManager manager;

    public FileCmdCallback(FileTransferManager manager) {
        this.manager =manager;
    }

    @Override
    public void onFailure(int errorCode) {
        // The device's errorCode is logged only; the listener always sees ERROR_FILE_CMD.
        BleLog.d("file cmd onFailure: " + errorCode);
        manager.abort(FileTransferManager.ERROR_FILE_CMD);
    }

    @Override
    public void onSuccess() {
        BleLog.d("file cmd onSuccess");
    }
}
