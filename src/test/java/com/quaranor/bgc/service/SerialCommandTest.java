/*
 * Checks how SerialCommand frames its bytes, how values round-trip signed and unsigned, and that
 * reads and writes past the data throw.
 */
package com.quaranor.bgc.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

public class SerialCommandTest {
	@Test
	public void getBytesFramesWithLow8BitChecksums() throws IOException {
		// A frame is 62, id, length, header checksum, payload, payload checksum, each checksum
		// kept to its low 8 bits: 255 + 2 = 257 gives 1, and 200 + 100 = 300 gives 44.
		assertArrayEquals(new byte[] {62, 68, 0, 68, 0}, new SerialCommand(68).getBytes());
		SerialCommand cmd = new SerialCommand(255);
		cmd.writeByte(200);
		cmd.writeByte(100);
		assertArrayEquals(new byte[] {62, (byte) 255, 2, 1, (byte) 200, 100, 44}, cmd.getBytes());
		assertEquals(44, cmd.getChecksum());
	}

	@Test
	public void valuesReadBackSignedOrUnsigned() throws IOException {
		SerialCommand cmd = new SerialCommand(1);
		cmd.writeWord(-2);
		cmd.writeByteSigned(-5);
		cmd.writeBoolean(true);
		cmd.writeByte(3);
		cmd.write("abc".getBytes());
		assertEquals(-2, cmd.readWord());
		assertEquals(-5, cmd.readByteSigned());
		assertTrue(cmd.readBoolean());
		assertEquals("abc", cmd.readString());
		// Rewinding rereads the same bytes unsigned: the word -2 reads as 65534 and the byte -5 as
		// 251.
		cmd.startReading();
		assertEquals(65534, cmd.readWordUnsigned());
		assertEquals(251, cmd.readByte());
	}

	@Test
	public void readsAndWritesPastTheLimitsThrow() throws IOException {
		SerialCommand cmd = new SerialCommand(1);
		cmd.writeByte(5);
		cmd.writeByte(1);
		// checkFinished throws while bytes remain unread, and after the failed readString the next
		// byte read is 1.
		assertThrows(IOException.class, cmd::checkFinished);
		assertThrows(IOException.class, cmd::readString);
		assertEquals(1, cmd.readByte());
		assertThrows(IOException.class, cmd::readByte);
		cmd.checkFinished();
		// Two bytes are already written, so MAX_SIZE - 2 more fill the command and one more byte
		// throws.
		cmd.write(new byte[SerialCommand.MAX_SIZE - 2]);
		assertThrows(IOException.class, () -> cmd.writeByte(0));
	}
}
