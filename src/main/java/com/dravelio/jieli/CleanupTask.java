/*
 * Runnable that resets its CommandSender, then calls abort on the shared MessageSender.
 */
package com.dravelio.jieli;

import com.dravelio.command2.MessageSender;

class CleanupTask implements Runnable {
    public final CommandSender owner;
    public CleanupTask(CommandSender owner) { this.owner = owner; }
    @Override public void run() { owner.reset(); MessageSender.getInstance().abort(); }
}
