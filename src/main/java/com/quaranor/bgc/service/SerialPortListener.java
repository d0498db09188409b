/*
 * Port listener that, on each serial event, reads the waiting bytes into a 20-byte buffer and
 * keeps them as a String in code, which getCode returns. If reading fails, it detaches itself from
 * the port that raised the event.
 */
package com.quaranor.bgc.service;

import com.quaranor.bgc.utils.Log;

import gnu.io.RXTXPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.InputStream;

import org.apache.log4j.Logger;

public class SerialPortListener implements SerialPortEventListener {
	private final static Log logger = new Log(Logger.getLogger(SerialPortListener.class.getName()));
	private InputStream in;
	private byte[] buffer = new byte[1024];
	private String code;

	public SerialPortListener(InputStream in) {
		super();
		this.in = in;
	}	

	public void serialEvent(SerialPortEvent e) {
		System.out.println("SerialPortEvent");
		code = null;
		try {
			// The same 20-byte buffer is refilled on every pass, so later reads overwrite earlier
			// bytes; any bytes never filled stay zero in the resulting String.
			byte buffer[] = new byte[20]; 
				while (in.available() > 0) {					
					in.read(buffer);
				}
			code = new String(buffer); 
			
			System.out.println("CODE " + code);
		} catch (Exception e1) {
			RXTXPort port = null;
			try {
				port = (RXTXPort) e.getSource();
				port.removeEventListener();
			} catch (Throwable t) {
				logger.error(t.toString());
			}
			logger.error(e1.toString());
		}
	}

	public String getCode() {
		return code;
	}
}
