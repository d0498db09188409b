/*
 * Lets a thread block until a command with a given id arrives: waitFor registers a listener with
 * the dispatcher, waits on it and then unregisters it. The dispatcher sets the flag and calls
 * notifyAll while holding the listener's lock, which pairs with the wait here.
 */
package com.quaranor.bgc.service;

public class CommandResponseListener {
    private int commandId = -1;
    private boolean responseReceived = false;

    public CommandResponseListener(int commandId) {
        this.commandId = commandId;
    }

    public int getCommandId() {
        return this.commandId;
    }

    public void onCommandReceived() {
        this.responseReceived = true;
    }

    public boolean isCommandResponseReceived() {
        return this.responseReceived;
    }

    public static boolean waitFor(int commandId, long timeout) {
        CommandResponseListener commandResponseListener = new CommandResponseListener(commandId);
        SerialCommandDispatcher.getInstance().addResponseListener(commandResponseListener);
        synchronized (commandResponseListener) {
            try {
                // A reply that came before this lock was taken has already set the flag.
                if (!commandResponseListener.isCommandResponseReceived()) {
                    commandResponseListener.wait(timeout);
                }
            } catch (InterruptedException ignore) {
            }
        }
        SerialCommandDispatcher.getInstance().removeResponseListener(commandResponseListener);
        // True only if the reply arrived in time; after a timeout or an interrupt with no reply it
        // is false, and a timeout of 0 waits without limit.
        return commandResponseListener.isCommandResponseReceived();
    }
}
