/*
 * Reads a single byte from a serial reply, keeps the last parsed instance in a static slot, and
 * reports the board as valid only when that byte equals 0x2F.
 */
package com.quaranor.bgc.object;

import com.quaranor.bgc.service.SerialCommand;

import java.io.IOException;

public class BoardInfoEx {
	private static final int VALID = 0x2F;

	private int fragment;

	private static BoardInfoEx curBoardInfo = null;
	
	/**
	 * Only one byte is read, and checkFinished is not called here, unlike BoardInfo.parse.
	 */
	public static BoardInfoEx parse(SerialCommand cmd) throws IOException {
		BoardInfoEx info = new  BoardInfoEx();
		info.fragment = cmd.readByte();
		curBoardInfo = info;
		return info;
	}
	
	public static BoardInfoEx getBoardInfo() { return curBoardInfo; }
	public static void setBoardInfo(BoardInfoEx i) { curBoardInfo = i; }

	public boolean isValid() {
		if(fragment == VALID)
			return true;
		else
			return false;
	}
}
