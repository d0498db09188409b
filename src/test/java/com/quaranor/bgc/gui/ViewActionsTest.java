/*
 * Runs the Board menu items of the real window, each test connecting with RC first and then
 * checking what the program reads, saves or writes against what the board process reports back.
 * Tests that change the board restore the view by reading again, and 12 in P[0] is the board's
 * starting value for the current profile.
 */
package com.quaranor.bgc.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quaranor.bgc.object.BoardParams;
import com.quaranor.bgc.object.BoardParamsSavedData;
import com.quaranor.bgc.object.BoardProfile;
import com.quaranor.bgc.object.RealtimeData;
import com.quaranor.bgc.service.SerialCommandProcessor;
import com.quaranor.bgc.utils.FileUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.util.concurrent.Future;

import org.junit.Test;

/** The Board menu's actions, run by the real view against the board stand-in. */
public class ViewActionsTest extends AppRig {
	/**
	 * The first RC value differs from the one in BoardJobsTest, so when both classes run in one
	 * JVM, connect restarts the board process instead of reusing it.
	 */
	static final String RC = "--rc=300,-50,-8500";

	@Test
	public void readReplacesLocalChangesWithTheBoardsValues() throws Exception {
		connect(RC);
		// A local edit that Read must overwrite with the board's 12.
		current().P[0] = 99;
		click("Read");
		waitUntil(() -> current().P[0] == 12);
	}

	@Test
	public void saveProfileWritesWhatWasReadAndAsksBeforeReplacing() throws Exception {
		connect(RC);
		File file = new File("profiles/saved.profile").getAbsoluteFile();
		file.delete();
		click("Save profile...");
		chooseFile(file);
		waitUntil(() -> file.length() > 0);
		String saved = FileUtil.read(file.getPath()).toString();

		// Parses the saved XML with the same annotated classes and allowed package, then applies
		// it to slot 1 of a fresh BoardParams, so the board's values must appear there.
		XStream xstream = new XStream(new DomDriver("UTF-8"));
		xstream.processAnnotations(new Class[] {BoardParams.class, BoardParamsSavedData.class, BoardProfile.class});
		xstream.allowTypesByWildcard(new String[] {"com.quaranor.bgc.**"});
		BoardParams loaded = ((BoardParamsSavedData) xstream.fromXML(saved)).apply(new BoardParams(), 1);
		assertEquals(14, loaded.profiles[1].poles[2]);
		assertEquals(12, loaded.profiles[1].P[0]);

		// Saving again to the same file asks before replacing it; answering Cancel must leave the
		// file exactly as first saved, even though P[2] has changed.
		current().P[2] = 99;
		click("Save profile...");
		chooseFile(file);
		answer("Replace it?", "Cancel");
		assertEquals(saved, FileUtil.read(file.getPath()).toString());
	}

	@Test
	public void polesAndExternalGainCalibrationsAreConfirmed() throws Exception {
		connect(RC);
		click("Calibrate motor poles");
		close("Motor poles calibration started");
		click("Calibrate external gain");
		close("External gain calibration started");
	}

	@Test
	public void offsetDetectionInformsThenSendsTheCommand() throws Exception {
		connect(RC);
		// Registered before the click so the board's reply to the offset command is not missed.
		Future<Boolean> confirmed = confirmation();
		click("Detect offsets");
		close("Level the camera");
		close("Command sent");
		assertTrue(confirmed.get());
		assertEquals(1, boardCount("Received command 79 "));
	}

	@Test
	public void batteryCalibrationSendsHundredthsOfAVolt() throws Exception {
		connect(RC);
		click("Calibrate battery...");
		// 12.6 volts is sent as 1260 hundredths, and the board feeds the value back as bat_val in
		// its realtime data.
		input("battery voltage", "12.6");
		close("Command sent");
		waitUntil(() -> RealtimeData.getRealtimeData().bat_val == 1260);

		click("Calibrate battery...");
		// A negative voltage is refused with a message and never sent, so command 66 is still
		// counted once.
		input("battery voltage", "-1");
		close("Wrong value");
		assertEquals(1, boardCount("Received command 66 "));
	}

	@Test
	public void rcAutoTrimNeutralizesTheReadingsAndIsWritten() throws Exception {
		connect(RC);
		waitUntil(() -> RealtimeData.getRealtimeData().rcData[RealtimeData.RC_CHANNEL_PITCH] == -50);
		// Each trim becomes the negated reading: pitch -50 gives 50, roll 300 would give -300 but
		// ends at -128, and the undefined yaw channel keeps its 3.
		current().rcTrim = new int[] {1, 2, 3};
		click("RC auto trim");
		close("Center the RC sticks");
		waitUntil(() -> current().rcTrim[0] == -128);
		assertArrayEquals(new int[] {-128, 50, 3}, current().rcTrim);

		click("WRITE");
		close("Profile written");
		// Clearing the trims and re-reading profile 0 proves the auto trim values were written to
		// the board.
		current().rcTrim = new int[3];
		SerialCommandProcessor.requestParams(0);
		waitUntil(() -> current().rcTrim[0] == -128);
		assertArrayEquals(new int[] {-128, 50, 3}, current().rcTrim);
	}

	@Test
	public void useDefaultsRestoresTheBoardsInitialProfile() throws Exception {
		connect(RC);
		// 77 is written to the board first, so the 12 read after Use defaults shows the board
		// restored its initial profile.
		current().P[0] = 77;
		click("WRITE");
		close("Profile written");
		click("Use defaults");
		close("Command sent");
		click("Read");
		waitUntil(() -> current().P[0] == 12);
	}
}
