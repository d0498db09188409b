/*
 * Feeds raw byte streams to a SerialReader and checks that only frames with correct checksums
 * reach the listener and set the online flag. The first sleep lets any earlier online state lapse,
 * so the flag is false unless this stream brings a good frame.
 */
package com.quaranor.bgc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SerialReaderTest {
	@Test
	public void acceptedFramesReachTheListenerAndBadOnesAreDropped() throws Exception {
		List<SerialCommand> got = new ArrayList<SerialCommand>();
		SerialCommandProcessor.setCommandListener(cmd -> got.add(cmd));
		Thread.sleep(1100);
		// The first frame's header checksum should be 67 + 1 = 68 but is 99; the second has header
		// 68 but payload 87 with checksum 0.
		byte[] bad = {62, 67, 1, 99, 87, 87, 62, 67, 1, 68, 87, 0};
		new SerialCommandProcessor.SerialReader(new ByteArrayInputStream(bad)).serialEvent(null);
		assertTrue(got.isEmpty());
		assertFalse(SerialCommandProcessor.isOnline());

		// A frame starting with 61 is accepted as id 90, then the bad header is skipped, then 82
		// with payload 1, 2 and checksum 3, then 67 with correct checksums.
		byte[] frames = {61, 90, 47, 63, 0, 62, 67, 1, 99, 87, 87, 62, 82, 2, 84, 1, 2, 3, 62, 67, 1, 68, 87, 87};
		new SerialCommandProcessor.SerialReader(new ByteArrayInputStream(frames)).serialEvent(null);
		assertEquals(3, got.size());
		assertEquals(90, got.get(0).id);
		assertEquals(47, got.get(0).readByte());
		assertEquals(82, got.get(1).id);
		// Little-endian word: 1 + 2 × 256 = 513.
		assertEquals(513, got.get(1).readWord());
		assertEquals(67, got.get(2).id);
		assertEquals(87, got.get(2).readByte());
		assertTrue(SerialCommandProcessor.isOnline());
	}
}
