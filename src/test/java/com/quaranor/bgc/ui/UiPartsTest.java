/*
 * Unit tests of UI parts without a window: the expo curve, the angle panel's error, the trace's
 * ring buffer, combo models selecting by id or name, and the lists ParamsUIFactory builds per
 * board version.
 */
package com.quaranor.bgc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quaranor.bgc.object.BatInfo;
import com.quaranor.bgc.object.BoardParams;
import com.quaranor.bgc.object.Sprav;
import com.quaranor.bgc.ui.chart.JRealTrace;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Iterator;

import javax.imageio.ImageIO;

import org.junit.Test;

public class UiPartsTest {
	@Test
	public void expoCurveIsLinearAtRate0AndCurvedAt100() {
		ExpoCurvePanel curve = new ExpoCurvePanel();
		// At the default rate the curve returns its input unchanged, in both signs and near the
		// end of the range.
		assertEquals(75, curve.calculate(75));
		assertEquals(-75, curve.calculate(-75));
		assertEquals(475, curve.calculate(475));
		curve.setRate(100);
		// At rate 100 the asserted 62 equals 500 × (250 / 500)³ = 62.5 cut to 62; the curve stays
		// odd and keeps 500 at 500.
		assertEquals(62, curve.calculate(250));
		assertEquals(-62, curve.calculate(-250));
		assertEquals(500, curve.calculate(500));
	}

	@Test
	public void anglePanelErrorIsTheSpreadOfTheDetrendedError() throws Exception {
		File image = File.createTempFile("arrow", ".png");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", image);
		// A blank 4×4 PNG written to a temp file serves as the arrow image; the other arguments
		// are left null.
		AnglePanel panel = new AnglePanel(image.toURI().toURL(), null, null, null);
		panel.setRotationAngle(5, 5);
		// Equal angles give no error; the step to a 10 difference must give 10 − 10/21.
		assertEquals(0, panel.getError(), 0.001);
		panel.setRotationAngle(10, 0);
		assertEquals(10 - 10 / 21f, panel.getError(), 0.001);
	}

	@Test
	public void traceKeepsTheNewestSamplesAndIteratesBack() {
		JRealTrace trace = new JRealTrace("t", true);
		// With room for 3, the fourth sample drops the first: index 0 is the newest (4) and index
		// 2 the oldest kept (2).
		trace.setBufSize(3);
		for (int i = 1; i <= 4; i++) {
			trace.addData(i);
		}
		assertEquals(4, trace.getLastData(0));
		assertEquals(2, trace.getLastData(2));
		Iterator<Integer> it = trace.iterator();
		assertFalse(it.hasNext());
		// The iterator goes from newest to oldest, 4, 3, 2, and ends after the three kept samples.
		assertEquals(4, (int) it.next());
		assertTrue(it.hasNext());
		assertEquals(3, (int) it.next());
		assertEquals(2, (int) it.next());
		assertFalse(it.hasNext());
	}

	@Test
	public void comboModelsSelectByIdOrName() {
		SpravComboBoxModel model = new SpravComboBoxModel(Arrays.asList(new Sprav(4, "Four"), new Sprav(7, "Seven")));
		assertEquals(0, (int) model.getCurrentId());
		// Selection is by id: 7 shows "Seven", and the unknown 9 leaves 7 selected.
		model.setCurrent(7);
		assertEquals("Seven", model.getSelectedItem());
		model.setCurrent(9);
		assertEquals(7, (int) model.getCurrentId());

		// Selecting a battery by name returns its BatInfo with the thresholds the list defines for
		// it.
		BatComboBoxModel bats = new BatComboBoxModel(ParamsUIFactory.getBatInfoList());
		bats.setSelectedItem("3S LIPO");
		BatInfo bat = bats.getCurrent();
		assertEquals(1260, bat.full_charge);
		assertEquals(1080, bat.alarm_threshold);
		assertEquals(990, bat.cutoff_threshold);
		// The two-number constructor leaves the name null.
		assertNull(new BatInfo(9, 3).name);
	}

	@Test
	public void factoryListsDependOnTheBoardVersion() {
		// Board version 0 gets shorter RC map and virtual mode lists than BOARD_VER_3, and output
		// slot 3 has a different label.
		assertEquals(16, ParamsUIFactory.getRCMapList(0).size());
		assertEquals(39, ParamsUIFactory.getRCMapList(ParamsUIFactory.BOARD_VER_3).size());
		assertEquals(2, ParamsUIFactory.getRCVirtModeList(0).size());
		assertEquals(4, ParamsUIFactory.getRCVirtModeList(ParamsUIFactory.BOARD_VER_3).size());
		assertEquals("YAW extension board", ParamsUIFactory.getOutputList(0)[3]);
		assertEquals("YAW output", ParamsUIFactory.getOutputList(ParamsUIFactory.BOARD_VER_3)[3]);
		assertEquals("Use Profile2", ParamsUIFactory.getCmdList().get(2).getName());
	}

	@Test
	public void analogInputsHaveTheirOwnIds() {
		assertEquals(33, BoardParams.RC_INPUT_ADC1);
		assertEquals(34, BoardParams.RC_INPUT_ADC2);
		assertEquals(35, BoardParams.RC_INPUT_ADC3);
		// These ids must match entries of the version-3 RC map list, since the model finds the
		// entry to show by id.
		SpravComboBoxModel model = new SpravComboBoxModel(ParamsUIFactory.getRCMapList(ParamsUIFactory.BOARD_VER_3));
		model.setCurrent(BoardParams.RC_INPUT_ADC2);
		assertEquals("ADC2 - analog", model.getSelectedItem());
		model.setCurrent(BoardParams.RC_INPUT_ADC3);
		assertEquals("ADC3 - analog", model.getSelectedItem());
	}
}
