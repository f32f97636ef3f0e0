/*
 * Runs a message loop for PingHandler: it prepares a Looper, stores a new PingHandler2 as
 * PingHandler.handler, then loops on this thread.
 */
package com.galmeren.eas.notify;

import android.os.Looper;

final class PingLooperThread extends Thread {

    /**
     * Enclosing class instance
     */
    final PingHandler pingHandler;

    PingLooperThread(PingHandler pingHandler) {
        this.pingHandler = pingHandler;
    }

    @Override
    public final void run() {
        Looper.prepare();
        pingHandler.handler = new PingHandler2(this);
        Looper.loop();
    }
}
