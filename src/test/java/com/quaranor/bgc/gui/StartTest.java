/*
 * Launches the program with no saved settings and checks the first window: its title, the port
 * list's model, a CONNECT button, and WRITE and both calibration buttons disabled before any board
 * is connected.
 */
package com.quaranor.bgc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quaranor.bgc.ui.SpravComboBoxModel;

import javax.swing.JButton;
import javax.swing.JComboBox;

import org.junit.Test;

public class StartTest {
	@Test
	public void mainShowsTheFrameWithBoardButtonsDisabled() throws Exception {
		QuaraNorBGC_GUIView view = AppRig.launch();
		assertEquals("QuaraNor BGC", view.getFrame().getTitle());
		assertEquals(SpravComboBoxModel.class, AppRig.find(JComboBox.class, null).getModel().getClass());
		AppRig.find(JButton.class, "CONNECT");
		for (String button : new String[] {"WRITE", "CALIB ACC", "CALIB GYRO"}) {
			assertFalse(button, AppRig.find(JButton.class, button).isEnabled());
		}
	}
}
