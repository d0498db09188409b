/*
 * Unit tests for the utility classes Settings, FileUtil, DateUtil and Log, plus two static helpers
 * of QuaraNorBGC_GUIView. Settings is used only through static calls, so a value set in one test
 * can still be present when another runs. The settings test deletes conf/bgc.properties first so
 * that the locale comes from defaults. The file test writes into a utils-test folder under the
 * working directory and does not remove it.
 */
package com.quaranor.bgc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quaranor.bgc.gui.QuaraNorBGC_GUIView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.junit.Test;

public class UtilsTest {
	/**
	 * Month is 1-based here and turned into Calendar's 0-based month, with minute fixed at 30, so
	 * date(2026, 3, 15, 13) is 15 March 2026 at 13:30 local time.
	 */
	static Date date(int year, int month, int day, int hour) {
		Calendar c = Calendar.getInstance();
		// Clearing first zeroes seconds and milliseconds, so two calls with the same arguments
		// give equal Dates.
		c.clear();
		c.set(year, month - 1, day, hour, 30);
		return c.getTime();
	}

	@Test
	public void settingsRoundTripAndDefaults() {
		new File("conf/bgc.properties").delete();
		assertEquals(new Locale("zh", "CN"), Settings.getLocale());
		assertEquals("d", Settings.get("missing", "d"));
		Settings.set("locale.language", "en");
		Settings.set("locale.country", "GB");
		Settings.save();
		// This change is never saved, so load must discard it and reread en and GB, giving
		// Locale.UK.
		Settings.set("locale.language", "de");
		Settings.load();
		assertEquals(Locale.UK, Settings.getLocale());
	}

	@Test
	public void settingsIsTrueFor1AndTrueOnly() {
		Settings.set("flag", "1");
		assertTrue(Settings.is("flag"));
		// TRUE passing as well as 1 shows the true check ignores case; 0 and an unset key are
		// false.
		Settings.set("flag", "TRUE");
		assertTrue(Settings.is("flag"));
		Settings.set("flag", "0");
		assertFalse(Settings.is("flag"));
		assertFalse(Settings.is("missing"));
	}

	@Test
	public void fileUtilSavesReadsAndMoves() throws Exception {
		File dir = new File("utils-test");
		dir.mkdirs();
		// The content mixes CRLF and LF and ends with a newline, yet read must give the lines
		// joined by a plain newline with none at the end.
		FileUtil.save(dir + "/a.txt", "one\r\ntwo\n");
		assertEquals("one\ntwo", FileUtil.read(dir + "/a.txt").toString());
		FileUtil.move(dir + "/a.txt", dir + "/b.txt");
		assertEquals("one\ntwo", FileUtil.read(dir + "/b.txt").toString());
		// Moving a file that does not exist must throw rather than do nothing.
		assertThrows(Exception.class, () -> FileUtil.move(dir + "/none.txt", dir + "/c.txt"));
	}

	@Test
	public void dateUtilTruncatesAndShifts() {
		Date d = date(2026, 3, 15, 13);
		Calendar midnight = Calendar.getInstance();
		midnight.setTime(DateUtil.truncate(d));
		// The sum is zero only when hour and minute are both zero, so one assertion checks
		// midnight.
		assertEquals(0, midnight.get(Calendar.HOUR_OF_DAY) + midnight.get(Calendar.MINUTE));
		assertEquals(15, midnight.get(Calendar.DAY_OF_MONTH));
		assertEquals(DateUtil.truncate(date(2026, 3, 1, 0)), DateUtil.truncateMonth(d));
		assertEquals(DateUtil.truncate(date(2026, 2, 1, 0)), DateUtil.truncatePreviousMonth(date(2026, 3, 1, 0)));
		assertEquals(date(2026, 3, 16, 13), DateUtil.shiftDay(d, 1));
		// 31 January plus one month becomes 28 February 2026, a non-leap year, so the day is
		// clamped instead of rolling into March.
		assertEquals(date(2026, 2, 28, 13), DateUtil.shiftMonth(date(2026, 1, 31, 13), 1));
	}

	@Test
	public void shiftHourCrossesMidnight() {
		// 23:30 plus two hours is 01:30 on the next day.
		assertEquals(date(2026, 3, 16, 1), DateUtil.shiftHour(date(2026, 3, 15, 23), 2));
	}

	@Test
	public void logForwardsToItsListener() {
		List<String> got = new ArrayList<String>();
		// The proxy records each call as method name plus first argument, so the calls and their
		// order compare as strings.
		ILogListener listener = (ILogListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {ILogListener.class}, (proxy, method, args) -> got.add(method.getName() + " " + args[0]));
		Log log = new Log(Logger.getLogger(UtilsTest.class));
		log.trace("t", listener);
		log.debug("d", listener);
		log.info("i", listener);
		log.warn("w", listener);
		log.error("e", listener);
		// A null listener must be accepted with no call and no exception, so only five entries are
		// expected.
		log.error("none", null);
		assertEquals(Arrays.asList("trace t", "debug d", "info i", "warn w", "error e"), got);
	}

	@Test
	public void viewHelpersNameProfilesAndToggleTrees() {
		// With no stored name, index 0 gives the default Profile1.
		assertEquals("Profile1", QuaraNorBGC_GUIView.getProfileName(0));
		Settings.set("profile.1.name", "Fast");
		assertEquals("Fast", QuaraNorBGC_GUIView.getProfileName(1));
		JPanel outer = new JPanel();
		JPanel inner = new JPanel();
		JButton button = new JButton();
		inner.add(button);
		outer.add(inner);
		// Disabling outer must also disable the nested panel and its button, so the helper has to
		// recurse through child containers.
		QuaraNorBGC_GUIView.setEnabledTree(outer, false);
		assertFalse(outer.isEnabled() || inner.isEnabled() || button.isEnabled());
	}
}
