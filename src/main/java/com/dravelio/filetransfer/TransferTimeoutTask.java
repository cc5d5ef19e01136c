package com.dravelio.filetransfer;

import com.dravelio.glasses.util.BleLog;

import java.util.TimerTask;

/**
 * Watchdog tick for FileTransferManager, scheduled once per second. Each tick counts the seconds
 * since start or the last chunk request reset waitCount. It locks on the manager, the same lock
 * those resets use.
 */
class TransferTimeoutTask extends TimerTask {

    private final FileTransferManager manager;

    public TransferTimeoutTask(FileTransferManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        synchronized (manager) {
            BleLog.d("waitTime: " + manager.waitCount);
            // With maxWaitSeconds at 30 and no reset, ticks raise waitCount from 0 to 30. The next
            // tick, about 31 seconds after start, aborts.
            if(manager.waitCount < manager.maxWaitSeconds){
                ++ manager.waitCount;
            } else {
                BleLog.d("trans time out!");
                manager.abort(FileTransferManager.ERROR_TIMEOUT);
            }
        }
    }
}
