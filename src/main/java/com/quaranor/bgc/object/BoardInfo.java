/*
 * Decodes the board's identity and capability reply from a SerialCommand and keeps the most
 * recently parsed result in a static slot that any caller can read or replace. The reply is read
 * in a fixed order: version byte, unsigned firmware word, debug byte, unsigned feature word, 4
 * device-id bytes and 8 license bytes. Feature bits are then tested by the two has-methods. parse
 * never sets activated, so it keeps false until a caller changes it.
 */
package com.quaranor.bgc.object;

import com.quaranor.bgc.service.SerialCommand;

import java.io.IOException;
import java.util.Arrays;

public class BoardInfo {
	public static final int BOARD_FEATURE_3AXIS = 1;
	public static final int BOARD_FEATURE_BAT_MONITORING = 2;

	public int boardVer = 0;
	public int frwVer = 0;
	public int debugMode = 0;
	public int boardFeatures = 0;
	public byte[] deviceId = new byte[4];
	public byte[] licenseKey = new byte[8];
	public boolean activated = false;

	private static BoardInfo curBoardInfo = null;
	
	public static BoardInfo getBoardInfo() { return curBoardInfo; }
	public static void setBoardInfo(BoardInfo i) { curBoardInfo = i; }
	
	public static BoardInfo parse(SerialCommand cmd)  throws IOException {
		BoardInfo info = new  BoardInfo();
		info.boardVer = cmd.readByte();
		info.frwVer = cmd.readWordUnsigned();
		info.debugMode = cmd.readByte();
		info.boardFeatures = cmd.readWordUnsigned();
		cmd.read(info.deviceId);
		cmd.read(info.licenseKey);
		cmd.checkFinished();
		// Stored only after every read and checkFinished have returned, so a reply that throws
		// leaves the previous static value in place.
		curBoardInfo = info;
		return info;
	}
	
	public String toString() {
		return 	"boardVer: " + boardVer + 
				", frwVer: " + frwVer + 
				", deviceId: " + Arrays.toString(deviceId) +
				", licenseKey: " + Arrays.toString(licenseKey) +
				", activated: " + activated;
	}
	
	/**
	 * Tests bit 0x1 of boardFeatures; features 3 makes both this and hasBatteryMonitoring (bit
	 * 0x2) return true, and features 0 makes both false.
	 */
	public boolean hasExpansionBoard() {
		if((boardFeatures & BOARD_FEATURE_3AXIS) > 0)
			return true;
		else
			return false;
	}
	public boolean hasBatteryMonitoring() {
		if((boardFeatures & BOARD_FEATURE_BAT_MONITORING) > 0)
			return true;
		else
			return false;
	}
}
