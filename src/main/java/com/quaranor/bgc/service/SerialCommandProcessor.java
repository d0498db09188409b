/*
 * Exchanges framed commands with the board over one shared serial port and hands each valid
 * received frame to a single registered listener. setSerialPort must be called first: it attaches
 * a SerialReader to the port, and every send method quietly does nothing while the port field is
 * null. Senders and the reader's setup lock on the port object so that writes from different
 * threads are not interleaved. Each frame the listener accepts refreshes lastPing, and isOnline
 * reports whether that happened within the last ONLINE_TIME_MS.
 */
package com.quaranor.bgc.service;

import com.quaranor.bgc.gui.QuaraNorBGC_GUIApp;
import com.quaranor.bgc.object.BoardInfo;
import com.quaranor.bgc.object.BoardParams;

import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class SerialCommandProcessor {

    static ICommandListener commandListener = null;
    static SerialPort serialPort = null;
    static final Logger logger = Logger.getLogger(SerialCommandProcessor.class.getName());
    /**
     * Time of the last frame the listener accepted; volatile because the serial event thread
     * writes it and other threads read it.
     */
    private static volatile Date lastPing = new Date();
    private static final int ONLINE_TIME_MS = 1000;

    public static void setCommandListener(ICommandListener list) {
        commandListener = list;
    }

    /**
     * Passing null detaches nothing; it only makes later sends do nothing.
     */
    public static void setSerialPort(SerialPort sp) {
        serialPort = sp;
        if (serialPort != null) {
            synchronized (serialPort) {
                try {
                    // Reads on this port block for at most 100 ms, so the reader cannot hang on a
                    // frame that arrives cut short.
                    serialPort.enableReceiveTimeout(100);
                    // RXTX allows one listener per port, so any earlier listener is removed before
                    // the new one is added.
                    serialPort.removeEventListener();
                    serialPort.addEventListener(new SerialReader(serialPort.getInputStream()));
                    serialPort.notifyOnDataAvailable(true);
                }catch(Exception e){
                    e.printStackTrace();
                    // If setup fails, the field is cleared so that the send methods skip the port.
                    serialPort = null;
                }
            }
        }
    }

    public static void sendCommand(SerialCommand cmd) {
        // The field is copied once, so a concurrent setSerialPort(null) cannot make it null
        // between the check and the write.
        final SerialPort port = serialPort;
        if (port != null) {
            // Locking the port keeps the bytes of one command together when several threads send
            // at once. Write errors are only logged and never reach the caller.
            synchronized (port) {
                try {
                    logger.info("Send command: " + cmd.toString());
                    port.getOutputStream().write(cmd.getBytes());
                    port.getOutputStream().flush();
                } catch (Exception e) {
                    logger.error(e.getMessage());
                }
            }
        }
    }

    public static void sendCheckConnCommand() {
        final SerialPort port = serialPort;
        if (port != null) {
            synchronized (port) {
                try {
                    logger.info("Send command: 90");
                    // Sends the bare command byte, with no header or checksum. The board's reply
                    // comes back as the short frame that starts with 61 in SerialReader.
                    port.getOutputStream().write(new byte[]{SerialCommand.CMD_BOARD_INFO});
                    port.getOutputStream().flush();
                } catch (Exception e) {
                    logger.error(e.getMessage());
                }
            }
        }
    }

    /**
     * Example: a frame accepted 800 ms ago gives 800 < 1000, so the board counts as online; one
     * accepted 1200 ms ago does not.
     */
    public static boolean isOnline() {
        boolean online;
        synchronized (lastPing) {
            online = (new Date().getTime() - lastPing.getTime() < ONLINE_TIME_MS);
        }
        return online;
    }

    public static void requestParams(int index) {
        logger.info("Requesting params profile " + index + " from board..");
        try {
            // One-byte payload holding the profile index.
            SerialCommand cmd = new SerialCommand(SerialCommand.CMD_READ_PARAMS, 1);
            cmd.writeByte(index);
            sendCommand(cmd);
        } catch (Exception e) {
            logger.error("Error requesting params: " + e.toString());
        }
    }

    /**
     * Sends nothing when no current parameter set exists. The write command is built by
     * BoardParams for the given profile.
     */
    public static void sendParams(int index) {
        BoardParams params = BoardParams.getCurParams();
        if (params != null) {
            logger.info("Writing params profile " + index + " to board..");
            try {
                sendCommand(params.formatWriteCommand(index));
            } catch (Exception e) {
                logger.error("Error writing params: " + e.toString());
            }
        }
    }


    public static void requestKey() {
        logger.info("Requesting HOTP key...");
        try {
            // The payload is the board's device id as returned by BoardInfo.
            SerialCommand cmd = new SerialCommand(72, 4);
            cmd.write(BoardInfo.getBoardInfo().deviceId);
            sendCommand(cmd);
        } catch (Exception e) {
            logger.error("Error requesting HOTP key: " + e.toString());
        }
    }

    public static void useDefaults(int index) {
        try {
            // One-byte payload holding the profile index.
            final SerialCommand cmd = new SerialCommand(SerialCommand.CMD_USE_DEFAULTS, 1);
            cmd.writeByte(index);
            sendCommand(cmd);
        } catch (Exception e) {
            logger.error(e.toString());
        }
    }

    /**
     * Runs on the serial port's event thread and decodes every byte that is available when an
     * event fires.
     */
    public static class SerialReader implements SerialPortEventListener {
        InputStream in;
        boolean isActive;
        private boolean threadIsNamed = false;

        public SerialReader(InputStream in) {
            super();
            this.in = in;
            this.isActive = true;
        }

        public void serialEvent(SerialPortEvent e) {
            if (!threadIsNamed)
                Thread.currentThread().setName("SerialPort");

            try {
                // Reads frames back to back until the stream reports no more buffered bytes, so
                // one event can deliver several frames.
                while (in.available() > 0) {

                    int startByte = in.read();
                    System.out.println("start bit:" + startByte);
                    // connection check frame
                    if (startByte == 61 ) {
                        // The short frame is five bytes: 61, the board-info command id, one data
                        // byte, end byte 63 and one trailing byte. Any other command id after 61
                        // closes the connection.
                        int commandId = in.read();
                        System.out.println("command bit:" + commandId);
                        if (commandId == SerialCommand.CMD_BOARD_INFO) {
                            SerialCommand cmd = new SerialCommand(commandId);
                            cmd.writeByte(in.read());
                            int endBit = in.read();
                            System.out.println("end bit:" + endBit);
                            if(endBit == 63){
                                // skip trailing byte
                                in.read();
                                if (commandListener != null) {
                                    cmd.startReading();
                                    if (commandListener.serialCommandEvent(cmd)) {
                                        // Only frames the listener recognises count toward
                                        // isOnline.
                                        lastPing = new Date();
                                    } else {
                                        logger.warn("Unknown command '" + (char) cmd.id + "'");
                                    }
                                }
                            }else{
                                // This runs on the serial thread, so the disconnect and the error
                                // dialog are handed to the Swing event thread.
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        QuaraNorBGC_GUIApp.mainView.disconnect();
                                        JOptionPane.showMessageDialog(null, "end -- This is not an validate connection, please contact acme gimbal works","error",JOptionPane.ERROR_MESSAGE);
                                    }
                                });
                            }
                        }else{
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    QuaraNorBGC_GUIApp.mainView.disconnect();
                                    JOptionPane.showMessageDialog(null, "start -- This is not an validate connection, please contact acme gimbal works","error",JOptionPane.ERROR_MESSAGE);
                                }
                            });
                        }

                    }
                    // regular command frame with header and data checksums
                    else if(startByte == SerialCommand.START_BYTE ){
                        // The header checksum covers the command id and the length byte, and the
                        // byte after them must match it.
                        Checksum headerCs = new Checksum();
                        // read command id
                        int commandId = in.read();
                        headerCs.update(commandId);
                        // read command length
                        int cmdLen = in.read();
                        headerCs.update(cmdLen);
                        // read header checksum
                        int hcs = in.read();
                        if (headerCs.check(hcs)) {
                            SerialCommand cmd = new SerialCommand(commandId, cmdLen);
                            int ib;
                            int i = 0;
                            // Reads at most cmdLen payload bytes; cmdLen 3 runs the loop for i =
                            // 0, 1 and 2. It stops early at end of stream, and the checksum test
                            // then decides whether the shorter frame is kept.
                            while (i++ < cmdLen) {
                                if ((ib = in.read()) > -1) {
                                    cmd.writeByte(ib);
                                } else
                                    break;
                            }
                            // The byte after the payload must equal the checksum that the command
                            // computes over the bytes it has collected.
                            if (cmd.getChecksum() == in.read()) {
                                logger.info("CMD received: " + (char) cmd.id);
                                if (commandListener != null) {
                                    cmd.startReading();
                                    if (commandListener.serialCommandEvent(cmd)) {
                                        lastPing = new Date();
                                    } else {
                                        logger.warn("Unknown command '" + (char) cmd.id + "'");
                                    }
                                }
                            } else {
                                logger.info("wrong data checksum!");
                            }
                        } else {
                            logger.info("wrong header checksum!");
                        }
                    } else {
                        // Only this one byte is consumed, so the next pass tries the following
                        // byte as a start byte, which lets the reader resync mid-stream.
                        logger.info("Unknown start byte: " + startByte);
                    }
                }
            } catch (IOException ioe) {
                logger.warn("IO Exception: " + ioe.toString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
