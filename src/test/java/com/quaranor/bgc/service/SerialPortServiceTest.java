/*
 * Checks baud index rules: index 5 falls back to 0, incrementing from 4 wraps to 0, 38400 selects
 * index 2 and an unlisted rate selects 4.
 */
package com.quaranor.bgc.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SerialPortServiceTest {
	@Test
	public void baudIndexRules() throws Exception {
		SerialPortService.setBaudIndex(5);
		assertEquals(0, SerialPortService.getBaudIndex());
		SerialPortService.setBaudIndex(4);
		SerialPortService.incBaudIndex();
		assertEquals(0, SerialPortService.getBaudIndex());
		SerialPortService.changeBaud(38400);
		assertEquals(2, SerialPortService.getBaudIndex());
		SerialPortService.changeBaud(1234);
		assertEquals(4, SerialPortService.getBaudIndex());
	}
}
