package com.quaranor.bgc.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConnectThreadTest {
	@Test
	public void aNewHandshakeEndsTheOneStillProbing() throws Exception {
		// No port is set, so both handshakes probe without an answer.
		ConnectThread.initConnection();
		Thread.sleep(100);
		ConnectThread.initConnection();
		Thread.sleep(300);
		long probing = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ConnectThread")).count();
		ConnectThread.stopConnection();
		assertEquals(1, probing);
	}
}
