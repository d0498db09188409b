/*
 * Drives the real main window through the AppRig helpers against the board process, covering
 * connect, refusal of a foreign board, disconnect, calibration, write, realtime data and port
 * preselection. Each test first calls board or connect with its options; because AppRig keeps the
 * process and a live connection when the options match, the tests share one connection and need no
 * fixed order. Values asserted here, such as 12 and 14 in the profiles, are what the board process
 * reports.
 */
package com.quaranor.bgc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.quaranor.bgc.object.BoardParams;
import com.quaranor.bgc.object.RealtimeData;
import com.quaranor.bgc.object.Sprav;
import com.quaranor.bgc.service.SerialCommandProcessor;
import com.quaranor.bgc.service.SerialPortService;
import com.quaranor.bgc.ui.SpravComboBoxModel;
import com.quaranor.bgc.utils.FileUtil;

import java.util.ArrayList;
import java.util.concurrent.Future;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;

import org.junit.Test;

/** The board jobs, run by the real view against the board stand-in. */
public class BoardJobsTest extends AppRig {
	/**
	 * Options for the board's reported RC channels; realtimeDataArrives expects 100 on roll and
	 * -50 on pitch, and the third channel read back as RC_DATA_UNDEF.
	 */
	static final String RC = "--rc=100,-50,-8500";

	@Test
	public void connectRunsTheHandshakeAndReadsTheProfiles() throws Exception {
		board(RC);
		disconnect();
		JComboBox ports = find(JComboBox.class, null);
		// An empty model leaves no port selected, so CONNECT must show the port message instead of
		// opening anything.
		onEdt(() -> ports.setModel(new SpravComboBoxModel(new ArrayList<Sprav>())));
		click("CONNECT");
		close("Select a serial port first");

		// Same options as above, so connect only reselects PORT, clicks CONNECT and waits until
		// profile 2 has been read, which marks the end of the profile read.
		QuaraNorBGC_GUIView view = connect(RC);
		assertEquals("DISCONNECT", find(JButton.class, "DISCONNECT").getText());
		for (String button : new String[] {"WRITE", "CALIB ACC", "CALIB GYRO"}) {
			assertTrue(button, find(JButton.class, button).isEnabled());
		}
		// AppRig.launch deletes this file when the class starts, so the port and baud entries must
		// have been written by a connect in this run.
		String conf = FileUtil.read("conf/bgc.properties").toString();
		assertTrue(conf, conf.contains("last.used.port=" + PORT));
		assertTrue(conf, conf.contains("latest.serial.baud=" + SerialPortService.getBaudIndex()));
		assertEquals(12, BoardParams.getCurParams().profiles[0].P[2]);
		assertEquals(14, BoardParams.getCurParams().profiles[1].poles[2]);
		assertTrue(view.isPortConnected());
	}

	@Test
	public void aBoardThatIsNotOurOwnIsRefused() throws Exception {
		// With this identity option the handshake is answered in a way the program refuses, so the
		// port must close again and the button must go back to CONNECT.
		board("--identity=1");
		selectPort();
		click("CONNECT");
		close("not an validate connection");
		// The port closes after the message is dismissed, so it is polled for rather than asserted
		// at once.
		waitUntil(() -> !SerialPortService.isPortOpened());
		assertFalse(QuaraNorBGC_GUIApp.mainView.isPortConnected());
		assertEquals("CONNECT", find(JButton.class, "CONNECT").getText());
	}

	@Test
	public void disconnectClosesThePort() throws Exception {
		connect(RC);
		click("DISCONNECT");
		waitUntil(() -> !SerialPortService.isPortOpened());
		assertEquals("CONNECT", find(JButton.class, "CONNECT").getText());
		assertFalse(find(JButton.class, "WRITE").isEnabled());
		assertFalse(find(JButton.class, "CALIB ACC").isEnabled());
	}

	@Test
	public void calibrationsAreConfirmedByTheBoard() throws Exception {
		connect(RC);
		for (String button : new String[] {"CALIB ACC", "CALIB GYRO"}) {
			// confirmation registers the waiter for 67 and sleeps before the click, so the board's
			// reply cannot arrive before anyone waits for it.
			Future<Boolean> confirmed = confirmation();
			click(button);
			assertTrue(button, confirmed.get());
		}
		// boardCount counts lines logged since the board process last started, so each calibration
		// button must have sent exactly one command.
		assertEquals(1, boardCount("Received command 65 "));
		assertEquals(1, boardCount("Received command 103 "));
	}

	@Test
	public void writeStoresTheProfileOnTheBoard() throws Exception {
		connect(RC);
		// The edit stays local until WRITE; zeroing it afterwards and re-reading profile 0 proves
		// the 42 came back from the board.
		current().P[1] = 42;
		click("WRITE");
		close("Profile written");
		current().P[1] = 0;
		SerialCommandProcessor.requestParams(0);
		waitUntil(() -> current().P[1] == 42);
	}

	@Test
	public void realtimeDataArrives() throws Exception {
		connect(RC);
		// Waits for a frame carrying the -50 pitch from RC, since frames from before this
		// connection may still be current.
		waitUntil(() -> RealtimeData.getRealtimeData().rcData[RealtimeData.RC_CHANNEL_PITCH] == -50);
		RealtimeData first = RealtimeData.getRealtimeData();
		int angle = first.angle[0];
		assertEquals(100, first.rcData[RealtimeData.RC_CHANNEL_ROLL]);
		assertEquals(RealtimeData.RC_DATA_UNDEF, first.rcData[RealtimeData.RC_CHANNEL_YAW]);
		// The board's angle changes between frames, so a different value proves that a later frame
		// also arrived.
		waitUntil(() -> RealtimeData.getRealtimeData().angle[0] != angle);
		assertTrue(SerialCommandProcessor.isOnline());
	}

	@Test
	public void openingThePortListPreselectsTheLastUsedPort() throws Exception {
		connect(RC);
		disconnect();
		JComboBox ports = find(JComboBox.class, null);
		// A model without PORT; opening the popup must list the ports anew and select the port
		// that connect stored as last used.
		onEdt(() -> ports.setModel(new DefaultComboBoxModel(new String[] {"Item 1"})));
		onEdt(ports::showPopup);
		waitUntil(() -> PORT.equals(ports.getSelectedItem()));
		onEdt(ports::hidePopup);
		assertNotEquals(-1, ports.getSelectedIndex());
	}
}
