package com.quaranor.bgc.gui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quaranor.bgc.object.BoardParams;
import com.quaranor.bgc.object.BoardProfile;
import com.quaranor.bgc.service.CommandResponseListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Runs the real program (as main starts it) against the board stand-in from stubs/, started as a
 * process on the port that Surefire names in gnu.io.rxtx.SerialPorts. Test classes that extend it
 * share one program and stand-in.
 */
public class AppRig {
	public static final String PORT = System.getProperty("gnu.io.rxtx.SerialPorts");
	static Process board;
	static String[] boardOptions;
	static final StringBuffer boardLog = new StringBuffer();

	@BeforeClass
	public static void start() throws Exception {
		launch();
	}

	@AfterClass
	public static void stop() throws Exception {
		stopBoard();
	}

	/** Starts the program with no saved settings and waits for its window. */
	public static QuaraNorBGC_GUIView launch() throws Exception {
		new File("conf/bgc.properties").delete();
		QuaraNorBGC_GUIApp.main(new String[0]);
		waitUntil(() -> QuaraNorBGC_GUIApp.mainView != null && QuaraNorBGC_GUIApp.mainView.getFrame().isShowing());
		return QuaraNorBGC_GUIApp.mainView;
	}

	/** Starts the stand-in with these options unless it already runs with them. */
	public static void board(String... options) throws Exception {
		if (board != null && Arrays.equals(options, boardOptions)) {
			return;
		}
		stopBoard();
		boardLog.setLength(0);
		String[] command = {new File(System.getProperty("java.home"), "bin/java").getPath(),
				System.getProperty("basedir") + "/stubs/BoardStandIn.java",
				"--prefix=" + PORT.substring(0, PORT.length() - 1)};
		board = new ProcessBuilder(concat(command, options)).redirectErrorStream(true).start();
		boardOptions = options;
		BufferedReader out = new BufferedReader(new InputStreamReader(board.getInputStream()));
		new Thread(() -> {
			try {
				out.lines().forEach(l -> boardLog.append(l).append('\n'));
			} catch (Exception ended) {
			}
		}).start();
		waitUntil(() -> boardLog.indexOf("ready") >= 0);
	}

	static String[] concat(String[] a, String[] b) {
		String[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	public static void stopBoard() throws Exception {
		if (board != null) {
			disconnect();
			board.destroy();
			board.waitFor();
			board = null;
		}
	}

	/** Connects the view, as a user would, to a stand-in started with these options. */
	public static QuaraNorBGC_GUIView connect(String... options) throws Exception {
		QuaraNorBGC_GUIView view = QuaraNorBGC_GUIApp.mainView;
		if (board == null || !Arrays.equals(options, boardOptions) || !view.isConnected()) {
			board(options);
			disconnect();
			selectPort();
			BoardParams.setCurParams(new BoardParams());
			click("CONNECT");
			// The board's profiles are read in turn, so the last one ends the read.
			waitUntil(() -> view.isConnected() && BoardParams.getCurParams().profiles[2].P[0] == 12);
		}
		return view;
	}

	/** Opens the port list, which lists the ports anew, and picks the stand-in's port. */
	public static JComboBox selectPort() throws Exception {
		JComboBox ports = find(JComboBox.class, null);
		onEdt(() -> {
			ports.showPopup();
			ports.setSelectedItem(PORT);
			ports.hidePopup();
		});
		return ports;
	}

	public static void disconnect() throws Exception {
		if (QuaraNorBGC_GUIApp.mainView.isPortConnected()) {
			click("DISCONNECT");
			waitUntil(() -> !QuaraNorBGC_GUIApp.mainView.isPortConnected());
		}
	}

	/** The active profile of the params read from the board. */
	public static BoardProfile current() {
		BoardParams params = BoardParams.getCurParams();
		return params.profiles[params.curProfile];
	}

	public static int boardCount(String line) {
		return boardLog.toString().split(line, -1).length - 1;
	}

	/** Waits in the background for the board's confirmation (67). */
	public static Future<Boolean> confirmation() throws Exception {
		Future<Boolean> f = CompletableFuture.supplyAsync(() -> CommandResponseListener.waitFor(67, 5000));
		Thread.sleep(200);
		return f;
	}

	/** Clicks a button or menu item of the main window, found by its text. */
	public static void click(String text) throws Exception {
		AbstractButton b = find(AbstractButton.class, text);
		SwingUtilities.invokeLater(b::doClick);
	}

	public static <T extends Component> T find(Class<T> type, String text) throws Exception {
		Component[] found = new Component[1];
		onEdt(() -> found[0] = find(QuaraNorBGC_GUIApp.mainView.getFrame().getRootPane(), type, text));
		if (found[0] == null) {
			fail("No " + type.getSimpleName() + " " + text);
		}
		return type.cast(found[0]);
	}

	static Component find(Component c, Class<?> type, String text) {
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
			return c;
		}
		Component[] children = c instanceof javax.swing.JMenu ? ((javax.swing.JMenu) c).getMenuComponents()
				: c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component child : children) {
			Component f = find(child, type, text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Waits for a shown dialog holding a component of this type. */
	public static <T extends Component> T dialog(Class<T> type) throws Exception {
		Component[] found = new Component[1];
		waitUntil(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					found[0] = find(w, type, null);
					if (found[0] != null) {
						return true;
					}
				}
			}
			return false;
		});
		return type.cast(found[0]);
	}

	/** Answers the shown message or option dialog, whose message must contain text. */
	public static void answer(String text, Object value) throws Exception {
		JOptionPane pane = dialog(JOptionPane.class);
		onEdt(() -> pane.setValue(value));
		waitUntil(() -> !pane.isShowing());
		assertTrue(pane.getMessage() + " lacks " + text, String.valueOf(pane.getMessage()).contains(text));
	}

	public static void close(String text) throws Exception {
		answer(text, JOptionPane.OK_OPTION);
	}

	public static void input(String text, String value) throws Exception {
		JOptionPane pane = dialog(JOptionPane.class);
		onEdt(() -> pane.setInputValue(value));
		answer(text, JOptionPane.OK_OPTION);
	}

	public static void chooseFile(File file) throws Exception {
		JFileChooser chooser = dialog(JFileChooser.class);
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	public static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	public static void waitUntil(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("Timed out");
	}
}
