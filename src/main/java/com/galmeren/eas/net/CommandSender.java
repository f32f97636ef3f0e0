/*
 * Sends Exchange commands through the inherited sendCommand and retries when the server gives no
 * answer. A Ping is sent without a timer. It is resent when it fails with the no-response message,
 * requestCount is below 3 and the sync is not cancelled. Any other command first arms the shared
 * timeoutTimer, whose task sets timedOut when it fires. After the send returns, a set timedOut
 * leads to a resend below 3 requests, or to the no-response EasException from 3 on. The timer is
 * cancelled once the command ends, so a late firing does not mark a later command.
 */
package com.galmeren.eas.net;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.prefs.CalendarLabels;
import com.galmeren.gapp.ui.activity.EASSync;

import java.util.Timer;
import java.util.Vector;

/**
 * Sends commands to exchange server
 */
public final class CommandSender extends HttpSyncClient implements CalendarLabels {
    /**
     * Static, so one pending timeout is shared by all CommandSender instances; arming a new one
     * cancels the previous Timer first.
     */
    protected static Timer timeoutTimer = null;
    /**
     * Static flag that the timeout tasks write through their sender reference; sendCommand2 reads
     * it and clears it after each send.
     */
    public static boolean timedOut = false;
    public boolean busy = false;
    boolean waiting = false;

    public CommandSender() {
        // requestCount is inherited from HttpSyncClient; the retry checks below compare it against
        // 3.
        requestCount = 1;
    }

    /**
     * Sends a command to exchange server, retrying when the server does not respond
     * @return Response to the command
     */
    public final synchronized Vector sendCommand2(AccountSettings accountSettings, String command, Vector data) throws EasException {
        Vector result = new Vector();

        // Ping takes a separate path with no timeout timer; only the no-response failure is
        // retried there.
        if (command.trim().equals("Ping")) {
            try {
                result = super.sendCommand(accountSettings, command, data);
            } catch (EasException ex) {
                ex.printStackTrace();
                // Retries by recursion only for the exact no-response message and while
                // requestCount is under 3. A cancelled sync returns the empty result instead, and
                // any other message is rethrown as a new EasException with the same text.
                if (ex.getMessage().equals("No response from server, try again later") && (requestCount < 3))
                {
                    if(!EASSync.syncCancelled)
                        result = this.sendCommand2(accountSettings, command, data);
                }
                else{
                    throw new EasException(ex.getMessage());
                }
            }
        }
        else
        {
            // When busy is already set, the send is skipped and the method goes straight to the
            // timeout checks, returning the empty Vector unless a timeout triggers a resend.
            if (!busy) {
                try
                {
                    // GetAttachment and sendmail get a 5 minute timeout, other commands 1 minute
                    if(command.equalsIgnoreCase("GetAttachment")||command.equalsIgnoreCase("sendmail"))
                    {
                        if (timeoutTimer != null)
                            timeoutTimer.cancel();
                        timeoutTimer = new Timer();
                        // 300000 ms is 5 minutes. A new Timer is made each time because a
                        // cancelled java.util.Timer accepts no further tasks.
                        timeoutTimer.schedule(new LongTimeoutTask(this), 300000L);
                    }
                    else{
                        if (timeoutTimer != null)
                            timeoutTimer.cancel();
                        timeoutTimer = new Timer();
                        // 60000 ms is 1 minute.
                        timeoutTimer.schedule(new ShortTimeoutTask(this), 60000L);
                    }
				}catch(Exception ex){

                    ex.printStackTrace();
                    if (timeoutTimer != null)
                        timeoutTimer.cancel();

                    // Covers failures while arming the timer. The same no-response retry rule as
                    // for Ping applies, with busy and timedOut reset first.
                    if (ex.getMessage().equals("No response from server, try again later") && (requestCount < 3))
                    {
                        busy = false;
                        timedOut = false;

                        if(!EASSync.syncCancelled)
                            this.sendCommand2(accountSettings, command, data);
                    }
                    else{
                        busy = false;
                        timedOut = false;

                        throw new EasException(ex.getMessage());
                    }

                }
                try
                {
                    result = super.sendCommand(accountSettings, command, data);
                }
                catch (EasException ex)
                {
                    // the timer of a failed command must not mark the next command as timed out
                    if (timeoutTimer != null)
                        timeoutTimer.cancel();
                    // The original exception propagates unchanged once the timer is stopped.
                    throw ex;
                }
                this.busy = true;
            }

            this.busy = false;
            // A timeout task may have set timedOut while sendCommand was blocked. If fewer than 3
            // requests were made and the sync is not cancelled, the command is resent by recursion
            // and the recursive result replaces this one.
            if (this.timedOut && (requestCount < 3))
            {
                this.timedOut = false;
                if (this.timeoutTimer != null)
                    this.timeoutTimer.cancel();
                if(!EASSync.syncCancelled)
                    result = this.sendCommand2(accountSettings, command, data);

            }
            else if (this.timedOut && (requestCount >= 3))
            {
                this.timedOut = false;
                if (this.timeoutTimer != null)
                    this.timeoutTimer.cancel();
                // From 3 requests on, a timeout becomes the same no-response message that the
                // retry checks above look for.
                throw new EasException("No response from server, try again later");
            }

            // Stops the timer so a task armed for this command cannot set timedOut later.
            if (this.timeoutTimer != null)
                this.timeoutTimer.cancel();
        }
        return result;
    }


}
