/*
 * Timer task that CommandSender schedules for its 5-minute commands. When it fires, it sets the
 * shared timedOut flag and calls cancel on the sender.
 */
package com.galmeren.eas.net;

import java.util.TimerTask;

final class LongTimeoutTask extends TimerTask {

    /**
     * Enclosing class instance
     */
    final CommandSender sender;

    LongTimeoutTask(CommandSender sender) {
        this.sender = sender;
    }

    @Override
    public final void run() {
        sender.timedOut = true;
        sender.cancel();
    }
}
