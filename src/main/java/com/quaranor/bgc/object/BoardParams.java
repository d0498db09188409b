/*
 * Holds the board-wide gimbal settings together with three per-profile BoardProfile blocks, and
 * converts them to and from the serial parameter layout. parse fills one chosen profile plus the
 * shared fields from a reply. formatWriteCommand emits the same fields in the same order, led by
 * the profile number, so the two methods must change together. clone makes an independent deep
 * copy that compare can later check against the original for one profile. A static current
 * instance is shared through getCurParams and setCurParams, and the profiles and curProfile are
 * left out of XStream output.
 */
package com.quaranor.bgc.object;

import com.quaranor.bgc.service.SerialCommand;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.IOException;
import java.util.Arrays;

import org.apache.log4j.Logger;

@XStreamAlias("board-params")
public class BoardParams implements Cloneable {
	static final Logger logger = Logger.getLogger(BoardParams.class.getName());
	
	public int axisTop = 0;
	public int axisRight = 0;
	public int gyroLPF = 0;
	public int gyroSens = 0;
	public boolean i2c_pullups = false;
	public boolean skip_gyro_cal = false;
	/**
	 * The lengths of these arrays set how many bytes parse reads and formatWriteCommand writes for
	 * them, so resizing one shifts every later field on the wire.
	 */
	public int[] rcCmd = new int[3];
	public int[] menuCmd = new int[6];
	public int[] outputMap = new int[3];
	public int [] followOffset = new int[3];
	public int bat_threshold_alarm = 0;
	public int bat_threshold_motors = 0;
	public int bat_comp_ref = 0;
    // beeper mode - calibraton, confirm, error, alarm
	public int beeper_modes;

	/**
	 * Excluded from XML, so a saved configuration carries its single profile separately, and
	 * BoardParamsSavedData.apply rebuilds this array from the current params.
	 */
	@XStreamOmitField
	public
	BoardProfile[] profiles;

	@XStreamOmitField
	public int curProfile = 0;

	public static final int ROLL = 0;
	public static final int PITCH = 1;
	public static final int YAW = 2;

	public static final int NUM_PROFILES = 3;
	
    public static final int CMD_NO = 0;
    public static final int CMD_PROFILE1 = 1;
    public static final int CMD_PROFILE2 = 2;
    public static final int CMD_PROFILE3 = 3;
    public static final int CMD_SWAP_PITCH_ROLL = 4;
    public static final int CMD_SWAP_YAW_ROLL = 5;
    public static final int CMD_CALIB_ACC = 6;
    public static final int CMD_RESET = 7;
    public static final int CMD_SET_ANGLE = 8;
    public static final int CMD_CALIB_GYRO = 9;    

    public static final int RC_VIRT_MODE_NORMAL = 0;
    public static final int RC_VIRT_MODE_CPPM = 1;
    public static final int RC_VIRT_MODE_SBUS = 2;
    public static final int RC_VIRT_MODE_SPEKTRUM = 3;
    
    /**
     * Flag bits added to an input number; for example, RC_INPUT_ADC1 is 32 + 1 = 33, which sets
     * the analog bit and keeps channel 1 in the low bits.
     */
    public static final int RC_INPUT_ANALOG_BIT = 32;
    public static final int RC_INPUT_VIRT_BIT = 64;

    public static final int INPUT_NO = 0;
    public static final int RC_INPUT_ROLL = 1;
    public static final int RC_INPUT_PITCH = 2;
    public static final int EXT_FC_INPUT_ROLL = 3;
    public static final int EXT_FC_INPUT_PITCH = 4;
    public static final int RC_INPUT_YAW = 5;

    public static final int RC_INPUT_ADC1 = RC_INPUT_ANALOG_BIT + 1;
    public static final int RC_INPUT_ADC2 = RC_INPUT_ANALOG_BIT + 2;
    public static final int RC_INPUT_ADC3 = RC_INPUT_ANALOG_BIT + 3;

    /**
     * Single-bit flags combined with OR into beeper_modes; for example, confirm plus alarm gives
     * 0x02 | 0x08 = 0x0A.
     */
    public static final int BEEPER_MODE_CALIBRATE = 0x01;
    public static final int BEEPER_MODE_CONFIRM = 0x02;
    public static final int BEEPER_MODE_ERROR = 0x04;
    public static final int BEEPER_MODE_ALARM = 0x08;
    
    /**
     * Clamps val into the range min to max; constrain(5, 0, 2) gives 2 and constrain(-1, 0, 2)
     * gives 0.
     */
    public static int constrain(int val, int min, int max) {
    	return val > max ? max : (val < min ? min : val);
    }

    /**
     * Every slot gets a profile here, so parse, formatWriteCommand, clone and compare can index
     * any profile from 0 to 2 without a null check.
     */
    public BoardParams() {
    	profiles = new BoardProfile[NUM_PROFILES];
    	for(int i = 0; i < NUM_PROFILES; i++) {
    		profiles[i] = new BoardProfile();
    	}
    }
    
    /**
     * Starts as a default-filled instance rather than null, so getCurParams returns an object
     * before any board reply has been parsed.
     */
    private static BoardParams curParams = new BoardParams();
    
    public static BoardParams getCurParams() { return curParams; }
    public static void setCurParams(BoardParams p) { curParams = p; }
    
	/**
	 * The profile index is checked before any read, so a bad index throws without consuming input.
	 * The reads below follow the board's byte layout exactly and overwrite both profiles[profile]
	 * and the shared fields of this object.
	 */
	public void parse(SerialCommand cmd, int profile) throws IOException {
		logger.info("Parsing params from board for profile " + profile + "..");
		if(profile < 0 || profile >= NUM_PROFILES)
			throw new IOException("Wrong profile " + profile);
		BoardProfile p = profiles[profile];
		// Values are interleaved per axis in ROLL, PITCH, YAW order, with all six fields for one
		// axis before the next, rather than grouped by field.
		for(int i = 0; i < 3; i++) {
			p.P[i] = cmd.readByte();
			p.I[i] = cmd.readByte();
			p.D[i] = cmd.readByte();
			p.power[i] = cmd.readByte();
			p.invert[i] = cmd.readBoolean();
			p.poles[i] = cmd.readByte();
		}
		p.angleAccLimit = cmd.readByte();
		for(int i = 0; i < p.extFCGain.length; i++)
			p.extFCGain[i] = cmd.readByteSigned();
		
		for(int i = 0; i < 3; i++) {
			// The RC angle limits are two-byte words; the other per-axis RC fields are single
			// bytes, and rcFollow is signed.
			p.rcMinAngle[i] = cmd.readWord();
			p.rcMaxAngle[i] = cmd.readWord();
			p.rcMode[i] = cmd.readByte();
			p.rcLPF[i] = cmd.readByte();
			p.rcSpeed[i] = cmd.readByte();
			p.rcFollow[i] = cmd.readByteSigned();
		}
		
		p.gyroTrust = cmd.readByte();
		p.useModel = cmd.readBoolean();
		p.pwmFreq = cmd.readByte();
		p.serialSpeed = cmd.readByte();
		
		for(int i = 0; i < p.rcTrim.length; i++)
			p.rcTrim[i] = cmd.readByteSigned();
		
		p.rcDeadband = cmd.readByte();
		p.rcExpoRate = cmd.readByte();
		p.rcVirtMode = cmd.readByte();
		
		for(int i = 0; i < p.rcMap.length; i++)
			p.rcMap[i] = cmd.readByte();
		
		for(int i = 0; i < p.rcMix.length; i++)
			p.rcMix[i] = cmd.readByte();

		p.followMode = cmd.readByte();
		p.followDeadband = cmd.readByte();
		p.followExpoRate = cmd.readByte();

		for(int i = 0; i < 3; i++)
			followOffset[i] = cmd.readByteSigned();
		
		// Read as signed because the axis values can be negative; axisMapToIndex converts them
		// into a 0 to 5 index.
		axisTop = cmd.readByteSigned(); // AXIS! not Orient
		axisRight = cmd.readByteSigned();
		gyroLPF = cmd.readByte();
		gyroSens = cmd.readByte();
		i2c_pullups = cmd.readBoolean();
		skip_gyro_cal = cmd.readBoolean();
		
		for(int i = 0; i < rcCmd.length; i++)
			rcCmd[i] = cmd.readByte();

		for(int i = 0; i < menuCmd.length; i++)
			menuCmd[i] = cmd.readByte();

		for(int i = 0; i < outputMap.length; i++)
			outputMap[i] = cmd.readByte();

		// The board-wide battery and beeper fields sit between the output map and the remaining
		// per-profile follow fields, so the layout alternates between this object and the profile.
		bat_threshold_alarm = cmd.readWord();
		bat_threshold_motors = cmd.readWord();
		bat_comp_ref = cmd.readWord();
		beeper_modes = cmd.readByte();
		p.follow_roll_mix_start = cmd.readByte();
		p.follow_roll_mix_range = cmd.readByte();
		p.stepCorrectionDistance = cmd.readByte();
		
		// skip 5 unused bytes
		for(int i = 0; i < 5; i++)
			cmd.readByte();
		
		// The last byte selects the active profile and is clamped into 0 to 2; for example, a raw
		// 7 becomes 2.
		curProfile = constrain(cmd.readByte(), 0, NUM_PROFILES - 1);

		// Runs after every field has been assigned, so if it throws, this object already holds the
		// partly applied reply.
		cmd.checkFinished();
	}
	
	/**
	 * Builds the write command as the mirror of parse: one profile byte followed by the same
	 * fields in the same order. The profile index is not range-checked here; an out-of-range value
	 * fails on the array access and is rethrown as an IOException by the catch below.
	 */
	public SerialCommand formatWriteCommand(int profile) throws IOException {
		try {
			SerialCommand cmd = new SerialCommand(SerialCommand.CMD_WRITE_PARAMS, SerialCommand.MAX_SIZE);
	
			// This profile number precedes the fields and has no counterpart in the reply that
			// parse reads; everything after it must match parse's order field for field.
			cmd.writeByte(profile);
			
			BoardProfile p = profiles[profile];
			for(int i = 0; i < 3; i++) {
				cmd.writeByte(p.P[i]);
				cmd.writeByte(p.I[i]);
				cmd.writeByte(p.D[i]);
				cmd.writeByte(p.power[i]);
				cmd.writeBoolean(p.invert[i]);
				cmd.writeByte(p.poles[i]);
			}
			cmd.writeByte(p.angleAccLimit);
			for(int i = 0; i < p.extFCGain.length; i++)
				cmd.writeByteSigned(p.extFCGain[i]);
			
			for(int i = 0; i < 3; i++) {
				cmd.writeWord(p.rcMinAngle[i]);
				cmd.writeWord(p.rcMaxAngle[i]);
				cmd.writeByte(p.rcMode[i]);
				cmd.writeByte(p.rcLPF[i]);
				cmd.writeByte(p.rcSpeed[i]);
				cmd.writeByteSigned(p.rcFollow[i]);
			}
			
			cmd.writeByte(p.gyroTrust);
			cmd.writeBoolean(p.useModel);
			cmd.writeByte(p.pwmFreq);
			cmd.writeByte(p.serialSpeed);
			
			for(int i = 0; i < p.rcTrim.length; i++) 
				cmd.writeByteSigned(p.rcTrim[i]);
			
			cmd.writeByte(p.rcDeadband);
			cmd.writeByte(p.rcExpoRate);
			cmd.writeByte(p.rcVirtMode);

			for(int i = 0; i < p.rcMap.length; i++) 
				cmd.writeByte(p.rcMap[i]);

			for(int i = 0; i < p.rcMix.length; i++) 
				cmd.writeByte(p.rcMix[i]);

			cmd.writeByte(p.followMode);
			cmd.writeByte(p.followDeadband);
			cmd.writeByte(p.followExpoRate);
			
			for(int i = 0; i < 3; i++) 
				cmd.writeByteSigned(followOffset[i]);
			
			cmd.writeByteSigned(axisTop);
			cmd.writeByteSigned(axisRight);
			cmd.writeByte(gyroLPF);
			cmd.writeByte(gyroSens);
			cmd.writeBoolean(i2c_pullups);
			cmd.writeBoolean(skip_gyro_cal);
			for(int i = 0; i < rcCmd.length; i++)
				cmd.writeByte(rcCmd[i]);
			for(int i = 0; i < menuCmd.length; i++)
				cmd.writeByte(menuCmd[i]);
			for(int i = 0; i < outputMap.length; i++)
				cmd.writeByte(outputMap[i]);

			cmd.writeWord(bat_threshold_alarm);
			cmd.writeWord(bat_threshold_motors);
			cmd.writeWord(bat_comp_ref);
			cmd.writeByte(beeper_modes);
			cmd.writeByte(p.follow_roll_mix_start);
			cmd.writeByte(p.follow_roll_mix_range);
			cmd.writeByte(p.stepCorrectionDistance);

			// Writes zeros into the five-byte gap that parse skips, keeping curProfile at the same
			// offset in both directions.
			for(int i = 0; i < 5; i++)
				cmd.writeByte(0);

			cmd.writeByte(curProfile);
			
			return cmd;
		}
		catch(Exception e) {
			logger.error("Failed to format command from params: " + e.toString());
			throw new IOException("Failed to format command from params", e);
		}
	}

	/**
	 * super.clone copies the scalar fields but shares the array references, so every array and
	 * every profile is replaced with a copy; otherwise edits to the copy would change the
	 * original.
	 */
	public BoardParams clone() throws CloneNotSupportedException {
		BoardParams copy = (BoardParams)super.clone();
		copy.rcCmd = Arrays.copyOf(rcCmd, rcCmd.length);
		copy.menuCmd = Arrays.copyOf(menuCmd, menuCmd.length);
		copy.outputMap = Arrays.copyOf(outputMap, outputMap.length);
		copy.profiles = new BoardProfile[profiles.length];
		copy.followOffset = Arrays.copyOf(followOffset, followOffset.length);
		for(int i = 0; i < profiles.length; i++)
			copy.profiles[i] = profiles[i].clone();
		return copy;
	}
	
	/**
	 * Checks the shared fields and only the given profile, using BoardProfile.equals for it;
	 * curProfile and the other two profiles are ignored.
	 */
	public boolean compare(BoardParams p, int profile) {
		if(axisTop == p.axisTop &&
			axisRight == p.axisRight &&
			gyroLPF == p.gyroLPF &&
			gyroSens == p.gyroSens &&
			i2c_pullups == p.i2c_pullups &&
			skip_gyro_cal == p.skip_gyro_cal &&
			Arrays.equals(rcCmd, p.rcCmd) &&
			Arrays.equals(menuCmd, p.menuCmd) &&
			Arrays.equals(outputMap, p.outputMap) &&
			Arrays.equals(followOffset, p.followOffset) &&
			profiles[profile].equals(p.profiles[profile]) &&
			bat_threshold_alarm == p.bat_threshold_alarm &&
			bat_threshold_motors == p.bat_threshold_motors &&
			bat_comp_ref == p.bat_comp_ref &&
			beeper_modes == p.beeper_modes) {
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Positive values 1 to 3 map to indexes 0 to 2, capped at 2; zero and negative values map to 2
	 * - val, capped at 5. For example, 2 gives 1, -1 gives 3, -3 gives 5 and 0 gives 2.
	 */
	public static int axisMapToIndex(int val) {
		return val > 0 ? Math.min(val - 1, 2) : Math.min(2 - val, 5);
	}
	
	/**
	 * Reverses axisMapToIndex for indexes 0 to 5: for example, 1 gives 2 and 4 gives -2, so each
	 * of those indexes round-trips.
	 */
	public static int axisIndexToMap(int index) {
		return index > 2 ? 2 - index : index + 1;
	}
}
