/*
 * Builds the option lists that the settings screens show, either as Sprav id/name pairs or as
 * plain strings. Localised labels come from the application's resource map, while input and mode
 * labels are fixed text. Several lists depend on boardVer, where versions at or above BOARD_VER_3
 * add or rename entries. No state is kept, and each call builds a new list.
 */
package com.quaranor.bgc.ui;

import com.quaranor.bgc.gui.QuaraNorBGC_GUIApp;
import com.quaranor.bgc.gui.QuaraNorBGC_GUIView;
import com.quaranor.bgc.object.BatInfo;
import com.quaranor.bgc.object.BoardParams;
import com.quaranor.bgc.object.Sprav;

import java.util.ArrayList;

import org.jdesktop.application.ResourceMap;

public class ParamsUIFactory {
	/**
	 * Board versions compare as integers, so any value of 30 and above gets the extended lists.
	 */
	public static final int BOARD_VER_3 = 30;
	
	public static ArrayList<Sprav> getCmdList() {
		ResourceMap r = QuaraNorBGC_GUIApp.getResourceMap();
        ArrayList<Sprav> list = new ArrayList<Sprav>();
        list.add( new Sprav(BoardParams.CMD_NO, r.getString("cmd.no_action")));
        // The profile name from the view is passed as a format argument to the "cmd.use_profile"
        // text, giving one entry per profile index 0 to 2.
        list.add( new Sprav(BoardParams.CMD_PROFILE1, r.getString("cmd.use_profile",  QuaraNorBGC_GUIView.getProfileName(0)) ));
        list.add( new Sprav(BoardParams.CMD_PROFILE2, r.getString("cmd.use_profile",  QuaraNorBGC_GUIView.getProfileName(1)) ));
        list.add( new Sprav(BoardParams.CMD_PROFILE3, r.getString("cmd.use_profile",  QuaraNorBGC_GUIView.getProfileName(2)) ));
        list.add( new Sprav(BoardParams.CMD_CALIB_ACC, r.getString("cmd.calibrate_acc")));
        list.add( new Sprav(BoardParams.CMD_CALIB_GYRO, r.getString("cmd.calibrate_gyro")));
        list.add( new Sprav(BoardParams.CMD_SWAP_PITCH_ROLL, r.getString("cmd.swap_roll_pitch")));
        list.add( new Sprav(BoardParams.CMD_SWAP_YAW_ROLL, r.getString("cmd.swap_yaw_roll")));
        list.add( new Sprav(BoardParams.CMD_SET_ANGLE, r.getString("cmd.set_tilt_by_hands")));
        list.add( new Sprav(BoardParams.CMD_RESET, r.getString("cmd.reset")));
        
        return list;
	}
	
	public static ArrayList<Sprav> getRCMapList(int boardVer) {
		ResourceMap r = QuaraNorBGC_GUIApp.getResourceMap();
        ArrayList<Sprav> list = new ArrayList<Sprav>();
        // The no-input entry always comes first, then the physical inputs for the board version,
        // then the virtual channels.
        list.add( new Sprav(BoardParams.INPUT_NO, r.getString("option.noInput")));

        if(boardVer >= BOARD_VER_3) {
	        list.add( new Sprav(BoardParams.RC_INPUT_ROLL, "RC_ROLL - PWM"));
	        list.add( new Sprav(BoardParams.RC_INPUT_PITCH, "RC_PITCH - PWM"));
	        list.add( new Sprav(BoardParams.RC_INPUT_YAW, "RC_YAW - PWM"));
	        list.add( new Sprav(BoardParams.EXT_FC_INPUT_ROLL, "FC_ROLL - PWM"));
	        list.add( new Sprav(BoardParams.EXT_FC_INPUT_PITCH, "FC_PITCH - PWM"));
	        list.add( new Sprav(BoardParams.RC_INPUT_ADC1, "ADC1 - analog"));
	        list.add( new Sprav(BoardParams.RC_INPUT_ADC2, "ADC2 - analog"));
	        list.add( new Sprav(BoardParams.RC_INPUT_ADC3, "ADC3 - analog"));
        } else {
	        list.add( new Sprav(BoardParams.RC_INPUT_ROLL, "RC_ROLL - PWM"));
	        list.add( new Sprav(BoardParams.RC_INPUT_PITCH, "RC_PITCH - PWM"));
	        list.add( new Sprav(BoardParams.EXT_FC_INPUT_ROLL, "EXT_ROLL - PWM"));
	        list.add( new Sprav(BoardParams.EXT_FC_INPUT_PITCH, "EXT_PITCH - PWM"));
	        // For older boards, the analog entries use the fixed ids 33 to 36 rather than
	        // BoardParams constants.
	        list.add( new Sprav(33, "RC_ROLL - analog"));
	        list.add( new Sprav(34, "RC_PITCH - analog"));
	        list.add( new Sprav(35, "EXT_ROLL - analog"));
	        list.add( new Sprav(36, "EXT_PITCH - analog"));
        }
        
        // Virtual channels run from 1 up to maxChannels-1, which is 7 for older boards and 30 from
        // BOARD_VER_3.
        int maxChannels = 8;
        if(boardVer >= BOARD_VER_3)
        	maxChannels = 31;
        for(int i=1;i<maxChannels;i++)
        	list.add(new Sprav(BoardParams.RC_INPUT_VIRT_BIT | i, "VIRT_CH_"+i));
	    
        return list;
	}
	
	public static ArrayList<Sprav> getRCVirtModeList(int boardVer) {
        ArrayList<Sprav> list = new ArrayList<Sprav>();
        list.add(new Sprav(BoardParams.RC_VIRT_MODE_NORMAL, "Normal (PWM or Analog)"));
        list.add(new Sprav(BoardParams.RC_VIRT_MODE_CPPM, "Sum-PPM"));

        // S-bus and Spektrum modes are offered only from BOARD_VER_3.
        if(boardVer >= BOARD_VER_3) {
	        list.add(new Sprav(BoardParams.RC_VIRT_MODE_SBUS, "Futaba s-bus"));
	        list.add(new Sprav(BoardParams.RC_VIRT_MODE_SPEKTRUM, "Spektrum"));
        }
        
		return list;
	}
	
	public static String[] getOutputList(int boardVer) {
		ResourceMap r = QuaraNorBGC_GUIApp.getResourceMap();
		// Positions are fixed: 0 disabled, 1 roll, 2 pitch, 3 yaw. Only the yaw label changes with
		// boardVer, using the external-board text below BOARD_VER_3.
		return new String[] {
				r.getString("option.disabled"),
				"ROLL "+r.getString("option.out"),
				"PITCH "+r.getString("option.out"),
				"YAW "+ (boardVer >= BOARD_VER_3 ? r.getString("option.out"):r.getString("option.extBoard"))
				};
	}
	
	/**
	 * Two LiPo groups of entries: second argument 2 to 4 for TYPE_LIPO, then 2 to 5 for TYPE_LIFE,
	 * in that order.
	 */
	public static ArrayList<BatInfo> getBatInfoList() {
		ArrayList<BatInfo> list = new ArrayList<BatInfo>();
		
		list.add(new BatInfo(BatInfo.TYPE_LIPO, 2));
		list.add(new BatInfo(BatInfo.TYPE_LIPO, 3));
		list.add(new BatInfo(BatInfo.TYPE_LIPO, 4));

		list.add(new BatInfo(BatInfo.TYPE_LIFE, 2));
		list.add(new BatInfo(BatInfo.TYPE_LIFE, 3));
		list.add(new BatInfo(BatInfo.TYPE_LIFE, 4));
		list.add(new BatInfo(BatInfo.TYPE_LIFE, 5));
        
		return list;
	}
}
