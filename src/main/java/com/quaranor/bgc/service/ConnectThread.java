/*
 * Runs the board handshake on its own thread in two stages. First it clears both board info
 * holders and sends a connection check every 250 ms, switching the port to 9600 baud after each
 * miss, until BoardInfoEx is filled; after 20 tries, about 5 seconds, it shows an error dialog and
 * disconnects. Then it switches to 19200, sends command 86 and steps the baud index after each
 * silent 300 ms until BoardInfo is filled. It saves that baud index and, on the Swing thread,
 * either marks the board connected and requests profile 0 or disconnects.
 */
package com.quaranor.bgc.service;

import com.quaranor.bgc.gui.QuaraNorBGC_GUIApp;
import com.quaranor.bgc.gui.QuaraNorBGC_GUIView;
import com.quaranor.bgc.object.BoardInfo;
import com.quaranor.bgc.object.BoardInfoEx;
import com.quaranor.bgc.utils.Settings;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ConnectThread extends Thread {
    static final Logger logger = Logger.getLogger(ConnectThread.class.getName());
    private static ConnectThread worker = null;

    @Override
    public void run() {
        Thread.currentThread().setName("ConnectThread");

        logger.info("Starting board connection..");
        // Both holders are cleared so the loops below wait for fresh replies instead of data from
        // an earlier connection.
        BoardInfoEx.setBoardInfo(null);
        BoardInfo.setBoardInfo(null);
        int delay = 0;
        boolean conn = true;
        while (BoardInfoEx.getBoardInfo() == null) {
            // после 20 попыток соединение считается недействительным
            if (delay != 20) {
                SerialCommandProcessor.sendCheckConnCommand();
                try {
                    Thread.sleep(250);
                    delay++;
                    if (BoardInfoEx.getBoardInfo() == null) {
                        try {
                            // Set after every unanswered check, so every try after the first goes
                            // out at 9600.
                            SerialPortService.changeBaud(9600);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (InterruptedException ignore) {
                    // An interrupt from stopConnection ends the thread here too.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(null, "This is not an validate connection, please contact quaranor corporation", "error", JOptionPane.ERROR_MESSAGE);
                        QuaraNorBGC_GUIApp.mainView.disconnect();
                    }
                });
                // conn=false makes run return right after the loop, without touching the baud
                // rate.
                conn = false;
                break;
            }
        }

        if (!conn) {
            return;
        }

        // пытаемся изменить скорость
        try {
            SerialPortService.changeBaud(19200);
            QuaraNorBGC_GUIApp.mainView.connectSucAndUpdateUI(QuaraNorBGC_GUIView.CURRENT_COM);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This loop has no try limit; it ends only when BoardInfo is filled or the thread is
        // interrupted.
        while (BoardInfo.getBoardInfo() == null) {
            // пытаемся прочесть версию борда
            SerialCommandProcessor.sendCommand(new SerialCommand(86));
            // ждём ответа
            try {
                Thread.sleep(300);
                // если ответ не пришёл
                if (BoardInfo.getBoardInfo() == null) {
                    // увеличиваем счётчик скорости обмена
                    try {
                        SerialPortService.incBaudIndex();
                    } catch (Exception e) {
                        logger.error("Error changing baud rate: " + e.toString());
                    }
                }
            } catch (InterruptedException ignore) {
                return;
            }
        }

        // Stores the baud index that was in effect when the board answered.
        Settings.set(Settings.LATEST_SERIAL_BAUD, Integer.toString(SerialPortService.getBaudIndex()));
        Settings.save();

        try {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {

                    BoardInfoEx info = BoardInfoEx.getBoardInfo();
                    // A null info here does nothing: no dialog and no change to the view.
                    if (info != null) {
                        if (info.isValid()) {
                            QuaraNorBGC_GUIApp.mainView.updateConnected(true);
                            // читаем параметры борда
                            SerialCommandProcessor.requestParams(0);
                        } else {
                            QuaraNorBGC_GUIApp.mainView.disconnect();
                            JOptionPane.showMessageDialog(null, "This is not an validate connection, please contact quaranor corporation", "error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            });
        } catch (Exception ignore) {
        }

    }

    public static void initConnection() {
        // The old worker is only interrupted, not joined, so it may still be finishing when the
        // new one starts.
        stopConnection();
        worker = new ConnectThread();
        worker.start();
    }

    public static void stopConnection() {
        if (worker != null) {
            worker.interrupt();
        }
    }
}
