/*
 * Runnable that calls abort on the shared MessageSender when run.
 */
package com.dravelio.command;

import com.dravelio.command2.MessageSender;

class QueueCompleteTask implements Runnable {

    @Override
    public void run() {
        MessageSender.getInstance().abort();
    }
}
