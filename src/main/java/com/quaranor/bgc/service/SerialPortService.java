/*
 * Opens, closes and lists serial ports through RXTX and holds the one open port together with the
 * chosen baud rate. connect uses the current baudIndex, so the rate should be chosen before
 * connecting. A later baud change is also applied to an open port. Port changes lock on the port
 * object, which is the same lock SerialCommandProcessor uses for its writes.
 */
package com.quaranor.bgc.service;

import com.quaranor.bgc.gui.QuaraNorBGC_GUIApp;
import com.quaranor.bgc.object.Sprav;
import com.quaranor.bgc.utils.Log;

import gnu.io.CommPortIdentifier;
import gnu.io.RXTXPort;
import gnu.io.SerialPort;

import java.util.ArrayList;
import java.util.Enumeration;

import org.apache.log4j.Logger;

public class SerialPortService {
	final static Log logger = new Log(Logger.getLogger(SerialPortService.class.getName()));
	static SerialPort serialPort = null;
	static boolean loaded = false;
	static boolean portOpened = false;
	/**
	 * Order matters: baudIndex and the fallback in changeBaud refer to positions here, with index
	 * 4 being 9600.
	 */
	public static Integer SERIAL_BAUD_RATES[] = { 115200, 57600, 38400, 19200,
			9600 };
	private static int baudIndex = 0;

	public static void initSerialPortService() throws Exception {
		if (loaded) {
			return;
		}
	}
	
	/**
	 * Failures are raised as Exceptions with localized messages, for a name no port matches and
	 * for a port another program already owns. The port opens at 8 data bits, 1 stop bit and no
	 * parity.
	 */
	public static void connect(String com) throws Exception {
		CommPortIdentifier portIdentifier = null;
		try{
			portIdentifier = CommPortIdentifier.getPortIdentifier(com);
		}catch (Exception e) {
			throw new Exception(QuaraNorBGC_GUIApp.getResourceMap().getString("error.cant_open_port", com));
		}
		
		if (portIdentifier.isCurrentlyOwned()) {
			throw new Exception(QuaraNorBGC_GUIApp.getResourceMap().getString("error.port_occupied", com));
		}

		// Waits up to 2000 ms for the port to be granted.
		RXTXPort port = portIdentifier.open(SerialPortListener.class.getName(), 2000);
		if (port instanceof SerialPort) {
			serialPort = (SerialPort) port;
			serialPort.setSerialPortParams(SERIAL_BAUD_RATES[baudIndex], SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
					SerialPort.PARITY_NONE);
			portOpened = true;
			logger.info("Opened " + com);
		} else {
			throw new Exception("This port type not supported: " + com);
		}
	}
	
	public static void disconnect() throws Exception {

		// The listener is removed before the port is closed, and both happen under the port lock
		// so no write can run in between.
		if (serialPort != null) {
			synchronized (serialPort) {
				logger.info("Removing event listener..");
				serialPort.removeEventListener();
				logger.info("Closing serial port..");
				serialPort.close();
				portOpened = false;
				serialPort = null;
				logger.info("Serial port disconnected.");
			}
		}
	}	
	
	/**
	 * An index outside the table falls back to 0 (115200) and is not rejected.
	 */
	public static void setBaudIndex(int aBaudIndex) throws Exception {
		baudIndex = aBaudIndex;
		if (baudIndex < 0 || baudIndex >= SERIAL_BAUD_RATES.length) {
			baudIndex = 0;
		}
		logger.info("Setting baudrate: " + SERIAL_BAUD_RATES[baudIndex]);

		if (serialPort != null) {
			synchronized (serialPort) {
				serialPort.setSerialPortParams(SERIAL_BAUD_RATES[baudIndex], SerialPort.DATABITS_8,
						SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			}
		}
	}
	
	public static int getBaudIndex() {
		return baudIndex;
	}	
	
	/**
	 * Cycles through the table: index 4 gives (4 + 1) % 5 = 0.
	 */
	public static void incBaudIndex() throws Exception {
		setBaudIndex((baudIndex + 1) % (SERIAL_BAUD_RATES.length));
	}
	
	/**
	 * Example: 38400 selects index 2, while a rate not in the table such as 250000 leaves index 4,
	 * which is 9600.
	 */
	public static void changeBaud(int baud) throws Exception {
		// find default baud rate
		baudIndex = 4;
		for(int i = 0; i < SERIAL_BAUD_RATES.length; i++){
			if(SERIAL_BAUD_RATES[i] == baud){
				baudIndex = i;
				break;
			}
		}
		setBaudIndex(baudIndex);
	}
	
	public static final SerialPort getSerialPort() {
		return serialPort;
	}

	public static boolean isLoaded() {
		return loaded;
	}

	public static boolean isPortOpened() {
		return portOpened;
	}
	
	/**
	 * Ids are assigned 0, 1, 2 and so on, counting serial ports only, in the order RXTX lists
	 * them. Returns null, not an empty list, if listing fails.
	 */
	public static ArrayList<Sprav> getPortList() {
		 try {
			Enumeration<?> portListIdentifiers = CommPortIdentifier.getPortIdentifiers();
			int index = 0;
			
			ArrayList<Sprav> portList = new ArrayList<Sprav>();
			while (portListIdentifiers.hasMoreElements()) {
	            CommPortIdentifier portId = (CommPortIdentifier) portListIdentifiers.nextElement();
	            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
	            	Sprav sp = new Sprav();
	            	sp.setId(index);
	            	sp.setName(portId.getName());
	            	portList.add(sp);
	            	index++;
	            }
	        }
			return portList;
		 }catch (Exception e){
			logger.trace("Failed to get available ports: " + e.toString());
			return null;
		 }
	}
}
