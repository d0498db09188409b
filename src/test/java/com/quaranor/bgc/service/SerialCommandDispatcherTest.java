/*
 * Sends hand-built frames straight into the singleton dispatcher and checks the effects: waiters
 * woken by their id, a reply arriving between registration and waiting, board info parsing, and
 * the length check on realtime frames. frame builds a SerialCommand from an id and payload bytes.
 */
package com.quaranor.bgc.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quaranor.bgc.object.BoardInfo;
import com.quaranor.bgc.object.BoardInfoEx;
import com.quaranor.bgc.object.RealtimeData;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SerialCommandDispatcherTest {
	/**
	 * A singleton, so listeners and parsed board data persist from one test to the next.
	 */
	static final SerialCommandDispatcher dispatcher = SerialCommandDispatcher.getInstance();

	static SerialCommand frame(int id, int... payload) throws IOException {
		SerialCommand cmd = new SerialCommand(id);
		for (int b : payload) {
			cmd.writeByte(b);
		}
		return cmd;
	}

	@Test
	public void aWaiterWakesOnItsIdAndTimesOutOtherwise() throws Exception {
		// The waiter is registered and given 200 ms before frame 99 is sent; serialCommandEvent
		// returns true when the frame is handled.
		Future<Boolean> waiter = CompletableFuture.supplyAsync(() -> CommandResponseListener.waitFor(99, 5000));
		Thread.sleep(200);
		assertTrue(dispatcher.serialCommandEvent(frame(99)));
		assertTrue(waiter.get(1, TimeUnit.SECONDS));
		// No frame 98 is ever sent, so this wait ends false after its 100 ms.
		assertFalse(CommandResponseListener.waitFor(98, 100));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aReplyRightAfterRegistrationIsNotLost() throws Exception {
		// Preloads the listeners map for id 97 with a list whose add dispatches the reply at once,
		// so waitFor must still return true even with a timeout of 0; the 2 s get bounds the test.
		Field field = SerialCommandDispatcher.class.getDeclaredField("listeners");
		field.setAccessible(true);
		// The board's reply arrives as soon as the waiter is registered, before it starts waiting.
		((Map<Integer, CopyOnWriteArrayList<CommandResponseListener>>) field.get(dispatcher)).put(97,
				new CopyOnWriteArrayList<CommandResponseListener>() {
					public boolean add(CommandResponseListener listener) {
						super.add(listener);
						return dispatcher.serialCommandEvent(new SerialCommand(97));
					}
				});
		assertTrue(CompletableFuture.supplyAsync(() -> CommandResponseListener.waitFor(97, 0)).get(2, TimeUnit.SECONDS));
	}

	@Test
	public void boardInfoFramesAreParsed() throws Exception {
		// The first payload byte decides whether the extended board info is valid; these two
		// values give opposite results.
		dispatcher.serialCommandEvent(frame(90, 0x2F));
		assertTrue(BoardInfoEx.getBoardInfo().isValid());
		dispatcher.serialCommandEvent(frame(90, 0x2E));
		assertFalse(BoardInfoEx.getBoardInfo().isValid());

		// Board version 30, then 250 and 1 as a little-endian word: 250 + 1 × 256 = 506; the next
		// bytes give no expansion board but battery monitoring, then device id 1 to 4 and a
		// license key ending in 9.
		dispatcher.serialCommandEvent(frame(86, 30, 250, 1, 0, 2, 0, 1, 2, 3, 4, 0, 0, 0, 0, 0, 0, 0, 9));
		BoardInfo info = BoardInfo.getBoardInfo();
		assertEquals(30, info.boardVer);
		assertEquals(506, info.frwVer);
		assertFalse(info.hasExpansionBoard());
		assertTrue(info.hasBatteryMonitoring());
		assertArrayEquals(new byte[] {1, 2, 3, 4}, info.deviceId);
		assertEquals(9, info.licenseKey[7]);
	}

	@Test
	public void realtimeFramesArePublishedOnlyWhenWhole() throws Exception {
		// A realtime payload must be exactly 53 bytes; rcData[0] is a little-endian signed word,
		// 156 + 255 × 256 = 65436, read as -100.
		int[] payload = new int[53];
		payload[20] = 156; // rcData[0] = -100
		payload[21] = 255;
		// 1260 splits into low byte 236 and high byte 4.
		payload[49] = 1260 & 255; // bat_val
		payload[50] = 1260 >> 8;
		payload[52] = 2; // curProfile
		assertTrue(dispatcher.serialCommandEvent(frame(68, payload)));
		RealtimeData data = RealtimeData.getRealtimeData();
		assertEquals(-100, data.rcData[RealtimeData.RC_CHANNEL_ROLL]);
		assertEquals(1260, data.bat_val);
		assertEquals(2, data.curProfile);

		// A 54-byte frame is rejected and the earlier data object stays published unchanged.
		assertFalse(dispatcher.serialCommandEvent(frame(68, new int[54])));
		assertSame(data, RealtimeData.getRealtimeData());
		assertEquals(1260, RealtimeData.getRealtimeData().bat_val);
	}
}
