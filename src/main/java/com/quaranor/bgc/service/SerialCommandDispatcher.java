/*
 * Routes each received command by id to the matching parser, refreshes the Swing view for params
 * and realtime data, and shows a dialog for most command confirmations. After handling, it marks
 * and wakes every CommandResponseListener registered for that id, which is how
 * CommandResponseListener.waitFor learns of replies. One shared instance holds the listener table,
 * and add and remove lock it so that creating a list for a new id can't race. A params parse error
 * returns true and any other failure returns false; in both cases the listeners are skipped, so a
 * waiting caller times out.
 */
package com.quaranor.bgc.service;

import com.quaranor.bgc.gui.QuaraNorBGC_GUIApp;
import com.quaranor.bgc.object.BoardInfo;
import com.quaranor.bgc.object.BoardInfoEx;
import com.quaranor.bgc.object.BoardParams;
import com.quaranor.bgc.object.RealtimeData;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class SerialCommandDispatcher implements ICommandListener {
    private static SerialCommandDispatcher instance = new SerialCommandDispatcher();

    static final Logger logger = Logger.getLogger(SerialCommandDispatcher.class.getName());

    /**
     * Maps a command id to the listeners waiting for it; the copy-on-write list lets the notify
     * loop iterate while waiters remove themselves.
     */
    private final ConcurrentHashMap<Integer, CopyOnWriteArrayList<CommandResponseListener>> listeners = new ConcurrentHashMap<>();

    public static SerialCommandDispatcher getInstance() {
        return instance;
    }

    public void addResponseListener(CommandResponseListener listener) {
        synchronized (this.listeners) {
            CopyOnWriteArrayList<CommandResponseListener> commandListeners = null;
            // Lists are created on first use and never removed from the map, so an id can map to
            // an empty list.
            if (this.listeners.get(listener.getCommandId()) != null) {
                commandListeners = this.listeners.get(listener.getCommandId());
            } else {
                commandListeners = new CopyOnWriteArrayList<>();
                this.listeners.put(listener.getCommandId(), commandListeners);
            }
            commandListeners.add(listener);
        }
    }

    public void removeResponseListener(CommandResponseListener listener) {
        synchronized (this.listeners) {
            if (this.listeners.get(listener.getCommandId()) != null) {
                CopyOnWriteArrayList<CommandResponseListener> commandListeners = this.listeners.get(listener.getCommandId());
                commandListeners.remove(listener);
            }
        }
    }

    public boolean serialCommandEvent(SerialCommand cmd) {
        try {
            switch (cmd.id) {
                case SerialCommand.CMD_READ_PARAMS: {
                    // The first payload byte is the profile index, and BoardParams parse gets the
                    // command together with that index.
                    int profile = cmd.readByte();
                    try {
                        BoardParams.getCurParams().parse(cmd, profile);
                    } catch (IOException e) {
                        logger.error("Error parsing params: " + e.toString());
                        // invokeAndWait blocks this thread until the warning dialog is closed, and
                        // the early return skips both the next-profile request and the listeners.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                JOptionPane.showMessageDialog(null, QuaraNorBGC_GUIApp.mainView.getResourceMap().getString("error.parse_params"), QuaraNorBGC_GUIApp.mainView.getResourceMap().getString("messageDialog.error.title"), JOptionPane.WARNING_MESSAGE);
                            }
                        });

                        return true;
                    }

                    logger.info("Profile " + profile + " parsed");
                    // Chains the profile reads: each reply requests the next index, so if
                    // NUM_PROFILES were 3, replies 0 and 1 would trigger requests 1 and 2, and
                    // reply 2 would end the chain.
                    profile++;
                    if (profile < BoardParams.NUM_PROFILES) {
                        SerialCommandProcessor.requestParams(profile);
                    }

                    try {
                        // View updates are posted to the Swing thread rather than run on this one.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                QuaraNorBGC_GUIApp.mainView.updateBoardParams();
                            }
                        });
                    } catch (Exception ex) {
                    }
                    break;
                }
                case SerialCommand.CMD_REALTIME_DATA: {
                    // Swaps in the new frame before the view is told to redraw; a parse error
                    // skips both.
                    RealtimeData.parse(cmd);
                    try {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                QuaraNorBGC_GUIApp.mainView.updateRealtimeData();
                            }
                        });
                    } catch (Exception ex) {
                    }
                    break;
                }
                case SerialCommand.CMD_BOARD_INFO: {
                    // The parsed info is only logged here.
                    BoardInfoEx info = BoardInfoEx.parse(cmd);
                    logger.info(info.toString());
                    break;
                }
                // basic board info
                case 86: {
                    BoardInfo infoObj = BoardInfo.parse(cmd);
                    logger.info(infoObj.toString());
                    break;
                }
                // confirmation of a previously sent command
                case 67: {
                    // The payload's first byte is the id of the command being confirmed.
                    int c = cmd.readByte();
                    logger.info("Command '" + (char) c + "' confirmed.");
                    switch (c) {
                        case SerialCommand.CMD_WRITE_LICENSE: {
                            // These dialogs are shown directly from the calling thread and, being
                            // modal, block it until they are dismissed.
                            JOptionPane.showMessageDialog(null, QuaraNorBGC_GUIApp.getResourceMap().getString("status.license_written"));
                            break;
                        }
                        case SerialCommand.CMD_WRITE_PARAMS: {
                            JOptionPane.showMessageDialog(null, QuaraNorBGC_GUIApp.getResourceMap().getString("status.profile_written"));
                            break;
                        }
                        case SerialCommand.CMD_MOTORS_ON: {
                            JOptionPane.showMessageDialog(null, QuaraNorBGC_GUIApp.getResourceMap().getString("status.motors_on"));
                            break;
                        }
                        case SerialCommand.CMD_CALIB_POLES: {
                            JOptionPane.showMessageDialog(null, QuaraNorBGC_GUIApp.getResourceMap().getString("status.poles_calibration"));
                            break;
                        }
                        case SerialCommand.CMD_CALIB_EXT_GAIN: {
                            JOptionPane.showMessageDialog(null, QuaraNorBGC_GUIApp.getResourceMap().getString("status.ext_gain_calibration"));
                            break;
                        }
                        case SerialCommand.CMD_ACTIVATE: {
                            JOptionPane.showMessageDialog(null, QuaraNorBGC_GUIApp.getResourceMap().getString("status.activation_sent"));
                            break;
                        }
                        case SerialCommand.CMD_MOTORS_OFF: {
                            JOptionPane.showMessageDialog(null, QuaraNorBGC_GUIApp.getResourceMap().getString("status.motors_off"));
                            break;
                        }
                        // Confirmations of accelerometer and gyro calibration show no dialog.
                        case SerialCommand.CMD_CALIB_ACC:
                        case SerialCommand.CMD_CALIB_GYRO: {
                            break;
                        }
                        default: {
                            // Any other confirmed id gets a generic message.
                            JOptionPane.showMessageDialog(null, QuaraNorBGC_GUIApp.getResourceMap().getString("status.command_sent"));
                        }
                    }
                    break;
                }
            }

            // Listeners are notified for every id, whether it was handled above or not; the flag
            // is set under the listener's lock before notifyAll, so a waiter that checks it under
            // the same lock can't miss the reply.
            if (this.listeners.containsKey(cmd.id)) {
                CopyOnWriteArrayList<CommandResponseListener> matchedListeners = this.listeners.get(cmd.id);
                if (matchedListeners != null) {
                    for (CommandResponseListener listener : matchedListeners) {
                        synchronized (listener) {
                            listener.onCommandReceived();
                            listener.notifyAll();
                        }
                    }
                    return true;
                }
            }
            // An empty or missing listener list still counts as handled.
            return true;
        } catch (IOException e) {
            // An IOException, such as from a payload that is too short or too long, returns false
            // with a warning.
            logger.warn("Error dispatching command '" + (char) cmd.id + "': " + e.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
