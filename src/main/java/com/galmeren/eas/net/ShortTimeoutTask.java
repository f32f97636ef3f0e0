/*
 * Timer task that CommandSender schedules for its 1-minute commands. When it fires, it calls reset
 * on the sender, sets the shared timedOut flag that sendCommand2 checks after the send, then calls
 * cancel on the sender.
 */
package com.galmeren.eas.net;

import java.util.TimerTask;

final class ShortTimeoutTask extends TimerTask {

    /**
     * Enclosing class instance
     */
    final CommandSender sender;

    ShortTimeoutTask(CommandSender sender) {
        this.sender = sender;
    }

    @Override
    public final void run() {
        sender.reset();
        sender.timedOut = true;
        sender.cancel();
    }
}
