/*
 * Unit tests of BoardParams: the write-command and parse round trip, deep clone and per-profile
 * compare, axis conversions, applying saved data to a slot, and Profile equality. fill uses
 * reflection to give every public instance field a distinct value, so a dropped or swapped field
 * in format or parse shows up as a compare failure.
 */
package com.quaranor.bgc.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quaranor.bgc.service.SerialCommand;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BoardParamsTest {
	/**
	 * Fields the board sends as signed; fill makes them negative so that reading any of them back
	 * as unsigned breaks the round trip.
	 */
	static final List<String> SIGNED = Arrays.asList("extFCGain", "rcFollow", "rcTrim", "followOffset", "axisTop",
			"axisRight", "rcMinAngle", "rcMaxAngle", "bat_threshold_alarm", "bat_threshold_motors", "bat_comp_ref");
	/**
	 * Shared across fill calls, so params and its profile get different values; ++next % 120 + 1
	 * keeps each within 1 to 120, e.g. next 119 gives 120 and next 120 gives 1.
	 */
	int next = 0;

	/** Gives every field a distinct value, negative where the board sends it signed. */
	void fill(Object o) throws Exception {
		for (Field f : o.getClass().getFields()) {
			// curProfile is set on its own below, and static fields are constants rather than
			// board data.
			if (Modifier.isStatic(f.getModifiers()) || f.getName().equals("curProfile")) {
				continue;
			}
			int sign = SIGNED.contains(f.getName()) ? -1 : 1;
			if (f.getType() == int.class) {
				f.setInt(o, sign * (++next % 120 + 1));
			} else if (f.getType() == boolean.class) {
				f.setBoolean(o, true);
			} else if (f.getType() == int[].class) {
				int[] a = (int[]) f.get(o);
				for (int i = 0; i < a.length; i++) {
					a[i] = sign * (++next % 120 + 1);
				}
			} else if (f.getType() == boolean[].class) {
				((boolean[]) f.get(o))[1] = true;
			}
		}
	}

	static BoardParams parse(SerialCommand cmd) throws IOException {
		// startReading rewinds to the frame's start, whose first byte is the profile number the
		// parse needs.
		cmd.startReading();
		int profile = cmd.readByte();
		BoardParams params = new BoardParams();
		params.parse(cmd, profile);
		return params;
	}

	@Test
	public void parseRestoresWhatFormatWriteCommandWrites() throws Exception {
		BoardParams params = new BoardParams();
		fill(params);
		fill(params.profiles[1]);
		params.curProfile = 2;
		// Profile 1 and the shared settings must survive the trip; compare against a fresh object
		// proves fill changed something.
		BoardParams back = parse(params.formatWriteCommand(1));
		assertTrue(back.compare(params, 1));
		assertFalse(back.compare(new BoardParams(), 1));
		assertEquals(2, back.curProfile);

		// An out-of-range curProfile of 7 must be written so that it parses back as 2.
		params.curProfile = 7;
		assertEquals(2, parse(params.formatWriteCommand(1)).curProfile);
		// Slot 3 is refused both when formatting and when parsing.
		assertThrows(IOException.class, () -> params.formatWriteCommand(3));
		assertThrows(IOException.class, () -> new BoardParams().parse(params.formatWriteCommand(0), 3));
	}

	@Test
	public void cloneIsDeepAndCompareSeesOnlyTheComparedProfile() throws Exception {
		BoardParams params = new BoardParams();
		BoardParams copy = params.clone();
		copy.rcCmd[0] = 5;
		copy.followOffset[0] = 5;
		copy.profiles[0].rcTrim[0] = 5;
		// All three arrays belong to the copy alone, so the original's still sum to zero.
		assertEquals(0, params.rcCmd[0] + params.followOffset[0] + params.profiles[0].rcTrim[0]);

		copy = params.clone();
		copy.profiles[2].P[0] = 9;
		// A change in profile 2 is invisible when comparing profile 0, while a shared setting such
		// as beeper_modes counts in every comparison.
		assertTrue(params.compare(copy, 0));
		assertFalse(params.compare(copy, 2));
		copy = params.clone();
		copy.beeper_modes = 3;
		assertFalse(params.compare(copy, 0));
	}

	@Test
	public void axisMapAndIndexConvert() {
		// Index and map round-trip for indexes 0 to 5; the other asserts pin single mappings,
		// including -1 for index 3.
		for (int i = 0; i < 6; i++) {
			assertEquals(i, BoardParams.axisMapToIndex(BoardParams.axisIndexToMap(i)));
		}
		assertEquals(-1, BoardParams.axisIndexToMap(3));
		assertEquals(2, BoardParams.axisMapToIndex(0));
		assertEquals(5, BoardParams.axisMapToIndex(-7));
	}

	@Test
	public void appliedSavedDataTakesItsProfileSlotAndKeepsTheBoardsLayout() throws Exception {
		BoardParams current = new BoardParams();
		BoardParams loaded = new BoardParams();
		loaded.gyroLPF = 4;
		loaded.rcCmd = new int[5];
		loaded.followOffset = null; // saved by a version without this field
		BoardProfile profile = new BoardProfile();
		profile.rcMap = new int[2];
		// The loaded profile takes slot 1 and the other slots stay; scalars like gyroLPF come from
		// the loaded data, while arrays that are null or of another length (rcCmd of 5,
		// followOffset, rcMap of 2) are taken from current.
		BoardParams applied = new BoardParamsSavedData(loaded, profile).apply(current, 1);
		assertSame(profile, applied.profiles[1]);
		assertSame(current.profiles[0], applied.profiles[0]);
		assertSame(current.profiles[2], applied.profiles[2]);
		assertEquals(4, applied.gyroLPF);
		assertSame(current.rcCmd, applied.rcCmd);
		assertSame(current.followOffset, applied.followOffset);
		assertSame(current.profiles[1].rcMap, profile.rcMap);
		assertEquals(1, applied.curProfile);
		// Only slots 0 to 2 exist, so slot 3 fails with a message naming the limit.
		Exception e = assertThrows(Exception.class, () -> new BoardParamsSavedData(loaded, profile).apply(current, 3));
		assertTrue(e.getMessage(), e.getMessage().contains("does not support more than 3 profiles"));
	}

	@Test
	public void profilesAreEqualByTheirCurrentValues() {
		Profile a = new Profile();
		Profile b = new Profile();
		a.setRollP(5);
		// hashCode is called before the last setter, so equality must follow the values set after
		// it.
		a.hashCode();
		a.setRollI(3);
		b.setRollP(5);
		b.setRollI(3);
		assertEquals(b, a);
		a.hashCode();
		assertEquals(b, a);
	}
}
