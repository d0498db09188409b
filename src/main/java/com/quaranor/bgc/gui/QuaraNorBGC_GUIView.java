/*
 * A Swing frame view for a board reached over a serial port. It lets the user pick a port, connect
 * and disconnect, start calibration and other board commands, write the current parameters back,
 * and save them as an XML profile file. The constructor builds the widgets and registers the
 * command dispatcher with SerialCommandProcessor. MyInitComponents then starts the serial service
 * and fills the port list. Connecting takes two steps: connectAndCheck opens the port and shows
 * the "connecting" text, and the public connectSucAndUpdateUI and updateConnected complete the
 * switch. Two flags record connection state: isPortConnected chooses between connect and
 * disconnect, and isConnected drives the command buttons.
 */
package com.quaranor.bgc.gui;

import com.quaranor.bgc.object.BoardInfo;
import com.quaranor.bgc.object.BoardParams;
import com.quaranor.bgc.object.BoardParamsSavedData;
import com.quaranor.bgc.object.BoardProfile;
import com.quaranor.bgc.object.RealtimeData;
import com.quaranor.bgc.object.Sprav;
import com.quaranor.bgc.service.ConnectThread;
import com.quaranor.bgc.service.RealtimeDataThread;
import com.quaranor.bgc.service.SerialCommand;
import com.quaranor.bgc.service.SerialCommandDispatcher;
import com.quaranor.bgc.service.SerialCommandProcessor;
import com.quaranor.bgc.service.SerialPortService;
import com.quaranor.bgc.ui.SpravComboBoxModel;
import com.quaranor.bgc.utils.FileUtil;
import com.quaranor.bgc.utils.Log;
import com.quaranor.bgc.utils.Settings;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.swing.ActionMap;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

/**
 * A FrameView whose single panel holds the three command buttons, the port selector and the
 * connect button; the other board commands are reached through the Board menu.
 */
public class QuaraNorBGC_GUIView extends FrameView {

	private JButton jButtonWrite;
	private JButton jButtonCalibACC;
	private JButton jButtonCalibGyro;
	private JPanel mainPanel;
	private JButton jButtonConnect;
	/**
	 * Loaded once, when the class is initialized, through the system class loader; mainPanel
	 * paints it behind its children at the panel's fixed 845x595 size.
	 */
	private static final ImageIcon background_icon = new ImageIcon(ClassLoader.getSystemResource("com/quaranor/bgc/gui/resources/TIME_ol_06.png"));
	private static final ImageIcon ctn_icon = new ImageIcon(ClassLoader.getSystemResource("com/quaranor/bgc/gui/resources/TIME_ol_08.png"));
	private JComboBox jCBPortList;
	/**
	 * Assigned in the constructor only after initComponents returns, so any method that reads
	 * resource strings must run after construction; initComponents itself uses literal texts
	 * instead.
	 */
	private static ResourceMap resourceMap = null;
	/**
	 * Set from the selected port just before each connect attempt, so it holds the name even if
	 * that attempt fails; disconnect leaves it unchanged.
	 */
	public static String CURRENT_COM = null;
	private static final Log logger = new Log(Logger.getLogger(QuaraNorBGC_GUIView.class.getName()));
	
	/**
	 * Factory for an integer model from 0 to 50 in steps of 1; each call returns a new model, so
	 * spinners built from it never share a value.
	 */
	private static SpinnerNumberModel spinnerModel_50u() {
		return new SpinnerNumberModel(0, 0, 50, 1);
	}
	/**
	 * Integer model from 0 to 255 in steps of 1.
	 */
	private static SpinnerNumberModel spinnerModel_255u() {
		return new SpinnerNumberModel(0, 0, 255, 1);
	}
	/**
	 * Decimal model from 0.0 to 0.5 in steps of 0.01.
	 */
	private static SpinnerNumberModel spinnerModel_50f() {
		return new SpinnerNumberModel(0.0, 0.0, 0.5, 0.01f);
	}

	/**
	 * True only between connectSucAndUpdateUI and a disconnect that really closes the port; while
	 * it is true, setPortList leaves the selector unchanged.
	 */
	private boolean isPortConnected = false;
	
	public QuaraNorBGC_GUIView(SingleFrameApplication app) {
		super(app);
		getFrame().setTitle(QuaraNorBGC_GUIApp.getResourceMap().getString("Application.title"));
		initComponents();
		SerialCommandProcessor.setCommandListener(SerialCommandDispatcher.getInstance());
		// Must come before MyInitComponents, which reads button texts and dialog strings from this
		// map.
		resourceMap = getResourceMap();
		
		
		MyInitComponents();
		// The panel and its background are laid out at a fixed 845x595, so resizing would only add
		// empty space.
		getFrame().setResizable(false);
		
	}


	
	public String getSelectedPort() {
		return (String)jCBPortList.getSelectedItem();
	}
	
	public boolean isPortConnected() {
		return isPortConnected;
	}
	
	/**
	 * Set only by updateConnected and kept apart from isPortConnected: the port can be open while
	 * the board is not yet confirmed.
	 */
	private boolean isConnected = false;
	
	public boolean isConnected() {
		return isConnected;
	}
	
	/**
	 * Pauses the realtime thread rather than stopping it; disconnect is the place that stops it.
	 */
	public void pauseRealtimeData() {
		RealtimeDataThread.pause(true);
	}
	
	private void initComponents() {
		ActionMap actionMap = Application.getInstance(QuaraNorBGC_GUIApp.class).getContext().getActionMap(QuaraNorBGC_GUIView.class, this);
		// The image is drawn before super.paintComponent. Because the panel is set non-opaque,
		// super does not fill the background, so the image stays visible under the children.
		mainPanel = new JPanel(){
			@Override
			protected void paintComponent(Graphics g) {
				g.drawImage(background_icon.getImage(), 0, 0,
						845, 595, null);
				super.paintComponent(g);
			}
		};
		jButtonCalibACC = new JButton();
		jButtonCalibGyro = new JButton();
		jButtonWrite = new JButton();
		jCBPortList = new JComboBox();
		jButtonConnect = new JButton();

		//======== this ========
		getFrame().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		//======== mainPanel ========
		{
			mainPanel.setOpaque(false);
			mainPanel.setPreferredSize(new Dimension(845, 595));

			//---- jButtonCalibACC ----
			jButtonCalibACC.setAction(actionMap.get("buttonCalibACCAction"));
			jButtonCalibACC.setBackground(new Color(24, 63, 66));
			jButtonCalibACC.setFont(new Font("微软雅黑", Font.BOLD, 18));
			jButtonCalibACC.setForeground(new Color(255, 255, 255));
			// Each text is set after setAction, so it replaces any name the action supplies; the
			// same holds for the other buttons.
			jButtonCalibACC.setText("CALIB ACC");
			
			//---- jButtonCalibGyro ----
			jButtonCalibGyro.setAction(actionMap.get("buttonCalibGyroAction"));
			jButtonCalibGyro.setBackground(new Color(24, 63, 66));
			jButtonCalibGyro.setFont(new Font("微软雅黑", Font.BOLD, 18));
			jButtonCalibGyro.setForeground(new Color(255, 255, 255));
			jButtonCalibGyro.setText("CALIB GYRO");
			//---- jButtonWrite ----
			jButtonWrite.setAction(actionMap.get("buttonWriteAction"));
			jButtonWrite.setBackground(new Color(24, 63, 66));
			jButtonWrite.setFont(new Font("微软雅黑", Font.BOLD, 18));
			jButtonWrite.setForeground(new Color(255, 255, 255));
			jButtonWrite.setText("WRITE");
		
			
			//---- jCBPortList ----
			jCBPortList.setBackground(new Color(24, 63, 66));
			jCBPortList.setFont(new Font("微软雅黑", Font.BOLD, 12));
			jCBPortList.setForeground(new Color(255, 255, 255));
			// Placeholder entries. setPortList swaps in the real model during startup and on each
			// popup, but it keeps these placeholders if the service returns no list.
			jCBPortList.setModel(new DefaultComboBoxModel(new String[] {
				"Item 1",
				"Item 2",
				"Item 3",
				"Item 4"
			}));
			jCBPortList.setPreferredSize(new Dimension(120, 23));
			// The port list is rebuilt every time the dropdown opens, so ports attached after
			// startup show up without a restart.
			jCBPortList.addPopupMenuListener(new PopupMenuListener() {
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				}
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					jCBPortListPopupMenuWillBecomeVisible(e);
				}
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});
			
			//---- jButtonConnect ----
			jButtonConnect.setAction(actionMap.get("connectDisconnect"));
			jButtonConnect.setBackground(new Color(24, 63, 66));
			jButtonConnect.setFont(new Font("微软雅黑", Font.BOLD, 12));
			jButtonConnect.setForeground(new Color(255, 255, 255));
			jButtonConnect.setText("CONNECT");
			jButtonConnect.setPreferredSize(new Dimension(120, 25));

			// Horizontally, the minimum gap of 63 plus three 203-pixel buttons, gaps of 57 and 52,
			// and a right margin of 64 add up to 63+609+109+64 = 845, the panel width. The port
			// selector and connect button are stacked against the right edge with a 26-pixel
			// margin.
			GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
			mainPanel.setLayout(mainPanelLayout);
			mainPanelLayout.setHorizontalGroup(
				mainPanelLayout.createParallelGroup()
					.addGroup(mainPanelLayout.createSequentialGroup()
						.addContainerGap(63, Short.MAX_VALUE)
						.addGroup(mainPanelLayout.createParallelGroup()
							.addGroup(GroupLayout.Alignment.TRAILING, mainPanelLayout.createSequentialGroup()
								.addComponent(jButtonCalibACC, GroupLayout.PREFERRED_SIZE, 203, GroupLayout.PREFERRED_SIZE)
								.addGap(57, 57, 57)
								.addComponent(jButtonCalibGyro, GroupLayout.PREFERRED_SIZE, 203, GroupLayout.PREFERRED_SIZE)
								.addGap(52, 52, 52)
								.addComponent(jButtonWrite, GroupLayout.PREFERRED_SIZE, 203, GroupLayout.PREFERRED_SIZE)
								.addGap(64, 64, 64))
							.addGroup(GroupLayout.Alignment.TRAILING, mainPanelLayout.createSequentialGroup()
								.addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
									.addComponent(jButtonConnect, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.addComponent(jCBPortList, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addGap(26, 26, 26))))
			);
			// Vertically: 69 pixels of top margin, the selector, the connect button, then a
			// stretchable gap of at least 141 above the 76-pixel button row, and 251 pixels below
			// it.
			mainPanelLayout.setVerticalGroup(
				mainPanelLayout.createParallelGroup()
					.addGroup(GroupLayout.Alignment.TRAILING, mainPanelLayout.createSequentialGroup()
						.addGap(69, 69, 69)
						.addComponent(jCBPortList, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jButtonConnect, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 141, Short.MAX_VALUE)
						.addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(jButtonCalibACC, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)
							.addComponent(jButtonCalibGyro, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)
							.addComponent(jButtonWrite, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE))
						.addGap(251, 251, 251))
			);
		}

		// The frame's content pane shows mainPanel at its preferred size; the trailing
		// zero-minimum gaps take up any extra room.
		GroupLayout layout = new GroupLayout(getFrame().getContentPane());
		getFrame().getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup()
				.addGroup(layout.createSequentialGroup()
					.addComponent(mainPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(0, 0, Short.MAX_VALUE))
		);
		layout.setVerticalGroup(
			layout.createParallelGroup()
				.addGroup(layout.createSequentialGroup()
					.addComponent(mainPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(0, 0, Short.MAX_VALUE))
		);
		// Hands the panel to FrameView as the view's main component.
		setComponent(mainPanel);

		//======== menu ========
		JMenuBar menuBar = new JMenuBar();
		JMenu boardMenu = new JMenu("Board");
		// Each name must match an @Action method of this class, because the ActionMap is built for
		// this view. All eight names listed here have such a method.
		for (String action : new String[] {"readSerialPort", "saveProfile", "buttonAutoPolesAction", "buttonCalibExtGain",
				"buttonOffsetAuto", "buttonBatCalibrate", "buttonAutoTrim", "buttonUseDefaults"}) {
			boardMenu.add(actionMap.get(action));
		}
		menuBar.add(boardMenu);
		setMenuBar(menuBar);
    }
	private void jCBPortListPopupMenuWillBecomeVisible(PopupMenuEvent evt) {
		setPortList();
	}
	
	/**
	 * Runs once from the constructor. If starting the serial service fails, the error is only
	 * logged and startup goes on with the placeholder list. updateConnected(false) leaves the
	 * three command buttons disabled until a connection is confirmed.
	 */
	private void MyInitComponents() {
		isPortConnected = false;
		// Replaces the literal "CONNECT" set in initComponents with the resource text.
		jButtonConnect.setText(resourceMap.getString("jButtonConnect.connect.text"));
		try {
			SerialPortService.initSerialPortService();
			setPortList();
		} catch (Exception ex) {
			logger.error(ex.toString());
		}
		ToolTipManager.sharedInstance().setEnabled(true);
		updateBoardVerUI(0);
		updateConnected(false);
	}
	
	/**
	 * Falls back to a 1-based name when no name is stored; for example, id 0 with no
	 * "profile.0.name" setting gives "Profile1".
	 */
	public static String getProfileName(int id) {
		String profileTitle = Settings.get("profile." + id + ".name");
		if (profileTitle == null) {
			profileTitle = "Profile" + (id + 1);
		}
		return profileTitle;
	}
	
	
	/**
	 * Does nothing where Desktop is unsupported; a malformed link or a failure to open the browser
	 * is only logged.
	 */
	public static void browseURI(String link) {
		if(Desktop.isDesktopSupported()) {
			Desktop desktop = Desktop.getDesktop();
			try {
				URI uri = new URI(link);
				desktop.browse(uri);
			} catch (IOException e) {
				logger.error(e.toString());
			} catch (URISyntaxException e) {
				logger.error(e.toString());
			}
		}
	}
	
	/**
	 * Does nothing while a port is connected, so the selection cannot change under an open port.
	 */
	private void setPortList() {
		if (!isPortConnected) {
			ArrayList<Sprav> portList = SerialPortService.getPortList();
			if (portList == null) {
				return;
			}
			SpravComboBoxModel model = new SpravComboBoxModel(portList);
			jCBPortList.setModel(model);
			// Reselects the last successfully used port by exact name match. If it is no longer
			// present, the model's default selection stays.
			String lastUsedPortName = Settings.get(Settings.LAST_USED_PORT);
			Sprav lastUsedPort = null;
			if (lastUsedPortName != null) {
				for (Sprav port : portList) {
					if (port.getName().equals(lastUsedPortName)) {
						lastUsedPort = port;
						break;
					}
				}
			}
			if (lastUsedPort != null) {
				// Selects by the port's name string, which is also what getSelectedPort and
				// connectDisconnect cast the selected item to.
				jCBPortList.setSelectedItem(lastUsedPort.getName());
			}
		}
	}
	
	@Action
	public void connect(String port) {
		// A connect started from the UI always runs the connection check.
		connectAndCheck(port, true);
	}
	/**
	 * Opens the port only; isPortConnected stays false until connectSucAndUpdateUI runs. With
	 * needCheck false, ConnectThread is not started.
	 */
	public void connectAndCheck(String port, boolean needCheck) {
		try {
			// A missing or non-numeric stored baud setting makes parseInt throw; the exception is
			// swallowed, so the service keeps its current baud index.
			SerialPortService.setBaudIndex(Integer.parseInt(Settings.get(Settings.LATEST_SERIAL_BAUD)));
		} catch (Exception ex) { }
		try {
			SerialPortService.connect(port);
			if (!SerialPortService.isPortOpened()) {
				// A port that reports as not opened goes down the same error path as a thrown
				// exception, so the user always sees the error dialog.
				throw new Exception("Failed to connect for unknown reason");
			} else {
				// The processor receives the open port before ConnectThread starts, so commands
				// sent during the check have a port to go out on.
				SerialCommandProcessor.setSerialPort(SerialPortService.getSerialPort());
				jButtonConnect.setText(resourceMap.getString("jButtonConnect.connecting.text"));
				
				if (needCheck) {
					ConnectThread.initConnection();
				}
			}
		} catch (Exception ex) {
			logger.error(ex.toString());
			JOptionPane.showMessageDialog(null, 
					resourceMap.getString("error.serial_connect", ex.getMessage()), 
					resourceMap.getString("messageDialog.error.title"), JOptionPane.ERROR_MESSAGE);
		}
	}
	/**
	 * Only changes the button text and the port flag; the command buttons and isConnected change
	 * in updateConnected.
	 */
	public void connectSucAndUpdateUI(String port) {
		jButtonConnect.setText(resourceMap.getString("jButtonConnect.disconnect.text"));
		isPortConnected = true;
	}
	
	/**
	 * Stops the connection and realtime threads first, then closes the port. If the port still
	 * reports as open afterwards, or any step throws, the UI stays in its connected state and the
	 * error is only logged.
	 */
	public void disconnect() {
		try {
			ConnectThread.stopConnection();
			RealtimeDataThread.stop();
			SerialPortService.disconnect();
			if (!SerialPortService.isPortOpened()) {
				// Disconnected successfully
				jButtonConnect.setText(resourceMap.getString("jButtonConnect.connect.text"));
				isPortConnected = false;
				SerialCommandProcessor.setSerialPort(null);
				updateConnected(false);
			}
		} catch (Exception ex) {
			logger.error(ex.toString());
		}
	}
	
	/**
	 * Bound to the connect button, so one button toggles between the two states according to
	 * isPortConnected.
	 */
	@Action
	public void connectDisconnect() {
		if (!isPortConnected) {
			// Connect
			if (jCBPortList.getSelectedIndex() != -1) {
				String port = (String) jCBPortList.getSelectedItem();
				CURRENT_COM = port;
				connect(port);
			} else {
				JOptionPane.showMessageDialog(null, 
						resourceMap.getString("error.select_port"), 
						resourceMap.getString("messageDialog.error.title"), JOptionPane.WARNING_MESSAGE);
			}
		} else {
			// Disconnect
			disconnect();
		}
	}
	@Action
	public void rotateCompass() {
		
	}
	
	/**
	 * Prefers the last used profiles directory if it still exists as a directory. Otherwise it
	 * uses, and creates if needed, the profiles subdirectory of the working directory. On any
	 * exception it returns the working directory instead.
	 */
	private File createProfilesDirectory() {
		File workingDirectory = null;
		File profilesDirectory = null;
		try {
			workingDirectory =  new File(Settings.getWorkingDirectory());
			
			//Return last used "profiles" directory
			if (Settings.get(Settings.LAST_USED_PROFILES_DIRECTORY) != null) {
				File lastUsedProfilesDirectory = new File(Settings.get(Settings.LAST_USED_PROFILES_DIRECTORY));
				if (lastUsedProfilesDirectory.exists() && lastUsedProfilesDirectory.isDirectory()) {
					return lastUsedProfilesDirectory;
				}
			}
			
			//Try to create new "profiles" directory
			profilesDirectory = new File(workingDirectory.getPath() + File.separatorChar + Settings.PROFILES_DIRECTORY);
			if (!profilesDirectory.exists()) {
				logger.debug("Creating \"profiles\" directory...");
				profilesDirectory.mkdirs();
			}
			return profilesDirectory;
		} catch (Exception ex) {
			logger.error("Error creating \"profiles\" directory: " + ex.toString());
		}
		return workingDirectory;
	}
	
	/**
	 * Builds a fresh BoardParams from the current state and writes it as XML to a file the user
	 * picks. The default name is profile.profile in the profiles directory.
	 */
	@Action
	public void saveProfile() {
		String profileName = "profile";
		JFileChooser fileChooser = new JFileChooser();
		File profilesDirectory = createProfilesDirectory();
		
		//Set profiles directory and default name
		fileChooser.setCurrentDirectory(profilesDirectory);
		fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Profile file", "profile"));
		fileChooser.setSelectedFile(new File(profilesDirectory.getPath() + File.separatorChar + profileName + ".profile"));
		
		if (fileChooser.showSaveDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
			// The chosen directory is remembered as soon as the dialog is approved, even if the
			// user then declines to replace an existing file.
			Settings.set(Settings.LAST_USED_PROFILES_DIRECTORY, fileChooser.getCurrentDirectory().getPath());
			Settings.save();
			File profile = fileChooser.getSelectedFile();
			//Ask permission to replace existing file
			Object[] options = {resourceMap.getString("option.replace_file"),
					resourceMap.getString("option.cancel")};
			// Only the first option (Replace) returns YES_OPTION. Cancel is the default button,
			// and closing the dialog also aborts the save.
			if (profile.exists() 
					&& JOptionPane.showOptionDialog(getFrame(),
					resourceMap.getString("confirm.replace_file"), 
					resourceMap.getString("messageDialog.confirm.title"),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]) != JOptionPane.YES_OPTION) {
				return;
			}
			BoardParams copy = new BoardParams();
			applyBoardParams(copy);
			//Creating XStream instance
			XStream xstream = new XStream(new DomDriver("UTF-8"));
			// Annotations are processed for all three classes so that XStream applies their XML
			// mappings for the saved types.
			xstream.processAnnotations(BoardParams.class);
			xstream.processAnnotations(BoardParamsSavedData.class);
			xstream.processAnnotations(BoardProfile.class);
			
			//Converting board params into xml
			logger.trace("Converting board params into xml...");
			String xml = null;
			try {
				// The saved data pairs the copy with its profiles[0] entry. A conversion failure
				// is only logged, leaves xml null and skips the write without telling the user.
				xml = xstream.toXML(new BoardParamsSavedData(copy, copy.profiles[0]));
				logger.debug("Board params are converted into xml.");
			} catch (Exception ex) {
				logger.error("Error converting board params into xml: " + ex.toString());
			}
			
			//Saving xml into profile
			if (xml != null) {
				logger.trace("Saving xml into file...");
				try {
					FileUtil.save(profile.getPath(), xml);
					logger.debug("Xml was saved.");
				} catch (Exception ex) {
					logger.error("Error saving xml into profile: " + ex.toString());
					JOptionPane.showMessageDialog(getFrame(), 
							resourceMap.getString("error.saving_profile", ex.toString()), 
							resourceMap.getString("messageDialog.error.title"), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}
	
	@Action
	public void readSerialPort() {
		// The board's parameters for profile 0 are requested only after the user agrees to discard
		// any unsaved changes.
		if (isSaved()) {
			SerialCommandProcessor.requestParams(0);
		}
	}
	
	/**
	 * On true, starts the realtime thread and stores the selected port as last used. This needs a
	 * selected port, because getSelectedItem() is dereferenced. On either value, the three command
	 * buttons follow the state.
	 */
	public void updateConnected(boolean state) {
		isConnected = state;
		if (state) {
			// Connected
			// Start realtime data thread
			RealtimeDataThread.start(20);
			
			//Saving last used serial port
			logger.trace("Saving successully connected port \"" + jCBPortList.getSelectedItem().toString() + "\"...");
			Settings.set(Settings.LAST_USED_PORT, jCBPortList.getSelectedItem().toString());
			Settings.save();
		}
		
		jButtonWrite.setEnabled(state);
		jButtonCalibACC.setEnabled(state);
		jButtonCalibGyro.setEnabled(state);
		
	}
	
	public void updateBoardVerUI(int boardVer) {
	}
	
	
	/**
	 * Records the profile last reported by the board and logs it.
	 */
	private int oldProfile = 0;
	public void setSelectedProfile(int profile) {
		oldProfile = profile;
		logger.info("Current profile: " + profile);
	}
	
	/**
	 * Returns without changes when no parameters have been received; otherwise it refreshes the
	 * axis view and records the board's current profile.
	 */
	public void updateBoardParams() {
		BoardParams params = BoardParams.getCurParams();
		if (params == null) {
			return; 
		}
		updateNumAxis(params);
		setSelectedProfile(params.curProfile);
		
		BoardProfile p = params.profiles[params.curProfile];
	}

	public void updateRealtimeData() {
		BoardParams params = BoardParams.getCurParams();
		BoardInfo info = BoardInfo.getBoardInfo();
		RealtimeData data = RealtimeData.getRealtimeData();
	}
	
	public void updateNumAxis(BoardParams params) {
	}
	
	/**
	 * This view has no parameter widgets, so its state is the current params: their board-wide
	 * fields and a copy of their active profile go into params.profiles[params.curProfile].
	 */
	public void applyBoardParams(BoardParams params) {
		BoardParams cur = BoardParams.getCurParams();
		// When buttonWriteAction passes the current params themselves, nothing is copied and the
		// call returns here.
		if (params == cur) {
			return;
		}
		try {
			// Fields are taken from a clone of cur rather than from cur itself. A clone failure is
			// logged and leaves the target as it was.
			BoardParams copy = cur.clone();
			params.axisTop = copy.axisTop;
			params.axisRight = copy.axisRight;
			params.gyroLPF = copy.gyroLPF;
			params.gyroSens = copy.gyroSens;
			params.i2c_pullups = copy.i2c_pullups;
			params.skip_gyro_cal = copy.skip_gyro_cal;
			params.rcCmd = copy.rcCmd;
			params.menuCmd = copy.menuCmd;
			params.outputMap = copy.outputMap;
			params.followOffset = copy.followOffset;
			params.bat_threshold_alarm = copy.bat_threshold_alarm;
			params.bat_threshold_motors = copy.bat_threshold_motors;
			params.bat_comp_ref = copy.bat_comp_ref;
			params.beeper_modes = copy.beeper_modes;
			// Writes into the target's own curProfile slot, so callers must set the target's
			// curProfile first, as isSaved does.
			params.profiles[params.curProfile] = copy.profiles[copy.curProfile];
		} catch (CloneNotSupportedException ex) {
			logger.error(ex.toString());
		}
	}
	
	/**
	 * Rebuilds the view's parameters in a new object and compares them with the board's for the
	 * current profile. With no parameters, or no difference, it returns true without asking.
	 * Otherwise, Discard returns true, while Cancel or closing the dialog returns false.
	 */
	public boolean isSaved() {
		BoardParams params = BoardParams.getCurParams();
		if (params != null) {
			BoardParams copy = new BoardParams();
			copy.curProfile = params.curProfile;
			applyBoardParams(copy);
			if (!copy.compare(params, params.curProfile)) {
				Object[] options = {resourceMap.getString("option.discard_changes"),
						resourceMap.getString("option.cancel")};
				int res = JOptionPane.showOptionDialog(null, resourceMap.getString("confirm.changes_not_saved"), 
						resourceMap.getString("messageDialog.confirm.title"),
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
				if (res == JOptionPane.YES_OPTION) {
					return true;
				} else {
					return false;
				}
			}
		}
		return true;
	}
	
	
	/**
	 * Applies and sends the active profile, then compares its serial speed before and after. If
	 * the speed changed, the local port is switched to the new baud index afterwards.
	 */
	@Action
	public void buttonWriteAction() {
		BoardParams params = BoardParams.getCurParams();
		if (params != null) {
			int oldSerialSpeed = params.profiles[params.curProfile].serialSpeed;
			applyBoardParams(params);
			SerialCommandProcessor.sendParams(params.curProfile);
			updateNumAxis(params);
			
			int newSerialSpeed = params.profiles[params.curProfile].serialSpeed;
			if (oldSerialSpeed != newSerialSpeed) {
				// Switch the port speed after the board has received the new params
				Timer t = new Timer(500, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							SerialPortService.setBaudIndex(newSerialSpeed);
						} catch (Exception ex) {
							logger.error(ex.toString());
						}
					}
				});
				t.setRepeats(false);
				t.start();
			}
		}
		
	}
	
	/**
	 * Each of these menu and button actions sends one argument-free command through the processor.
	 */
	@Action
	public void buttonAutoPolesAction() {
		SerialCommandProcessor.sendCommand(new SerialCommand(SerialCommand.CMD_CALIB_POLES));
	}
	@Action
	public void buttonCalibACCAction() {
		SerialCommandProcessor.sendCommand(new SerialCommand(SerialCommand.CMD_CALIB_ACC));
	}
	@Action
	public void buttonUseDefaults() {
		// Needs parameters already received, since curProfile is read from the current params.
		SerialCommandProcessor.useDefaults(BoardParams.getCurParams().curProfile);
	}
	@Action
	public void buttonCalibExtGain() {
		SerialCommandProcessor.sendCommand(new SerialCommand(SerialCommand.CMD_CALIB_EXT_GAIN));
	}
	/**
	 * The information dialog is modal, so the RC readings used for trimming are taken after the
	 * user closes it.
	 */
	@Action
	public void buttonAutoTrim() {
		JOptionPane.showMessageDialog(getFrame(), 
				resourceMap.getString("info.rc_auto_trim"), 
				resourceMap.getString("messageDialog.info.title"), JOptionPane.INFORMATION_MESSAGE);
		
		RealtimeData data = RealtimeData.getRealtimeData();
		BoardParams params = BoardParams.getCurParams();
		BoardProfile p = params.profiles[params.curProfile];
		// The current RC reading becomes neutral. A channel with no reading keeps its trim.
		for (int i = RealtimeData.RC_CHANNEL_ROLL; i <= RealtimeData.RC_CHANNEL_YAW; i++) {
			if (data.rcData[i] != RealtimeData.RC_DATA_UNDEF) {
				// The trim is the negated reading passed through constrain with the bounds -128
				// and 127; a reading of 40 gives -40. This changes only the in-memory profile;
				// nothing is sent here.
				p.rcTrim[i] = BoardParams.constrain(-data.rcData[i], -128, 127);
			}
		}
	}
	
	@Action
	public void buttonCalibGyroAction() {
		SerialCommandProcessor.sendCommand(new SerialCommand(SerialCommand.CMD_CALIB_GYRO));
	}
	@Action
	public void buttonOffsetAuto() {
		JOptionPane.showMessageDialog(getFrame(), 
				resourceMap.getString("info.offset_auto"), 
				resourceMap.getString("messageDialog.info.title"), JOptionPane.INFORMATION_MESSAGE);
		// The command is sent after the user closes the instruction dialog.
		SerialCommandProcessor.sendCommand(new SerialCommand(SerialCommand.CMD_CALIB_OFFSET));
	}
	@Action
	public void buttonBatCalibrate() {
		// The entry is in volts with "0.00" prefilled; Cancel returns null and nothing is sent.
		String res = JOptionPane.showInputDialog(getFrame(), resourceMap.getString("question.bat_calibrate"), "0.00");
		if (res == null) {
			return;
		}
		try {
			// The value is scaled to hundredths and rounded: "12.6" gives 1260. Zero or negative
			// results go through the same error dialog as text that does not parse.
			int val = Math.round(Float.parseFloat(res) * 100);
			if (val <= 0) {
				throw new NumberFormatException("Voltage should be greater than zero!");
			}
			// The command is given a 2-byte payload, filled by writeWord with the scaled voltage.
			SerialCommand cmd = new SerialCommand(SerialCommand.CMD_CALIB_BAT, 2);
			cmd.writeWord(val);
			SerialCommandProcessor.sendCommand(cmd);
		} catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(getFrame(), resourceMap.getString("error.wrong_value") + ": " + ex.getMessage(),
					resourceMap.getString("messageDialog.error.title"), JOptionPane.ERROR_MESSAGE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sets the container, then recurses into every child that is a Container. Every Swing
	 * component is a Container, so the whole subtree is reached.
	 */
	public static void setEnabledTree(Container obj, boolean enabled) {
		obj.setEnabled(enabled);
		for (Component c : obj.getComponents()){
			if (c instanceof Container) {
				setEnabledTree((Container)c, enabled);
			} else {
				c.setEnabled(enabled);
			}
		}
	}
}
