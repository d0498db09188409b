/*
 * Holds one profile's settings: per-axis PID, motor and RC arrays plus RC mapping, mixing and
 * follow values. BoardParams.parse fills an instance from a board reply, and formatWriteCommand
 * writes it back in the same order, so the array lengths fix the byte counts on the wire. clone
 * gives an independent copy and equals compares every field, which lets BoardParams.compare detect
 * edits.
 */
package com.quaranor.bgc.object;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Arrays;

@XStreamAlias("profile")
public class BoardProfile implements Cloneable{
	 /**
	  * Each per-axis array has three entries indexed by BoardParams.ROLL, PITCH and YAW, matching
	  * the per-axis loops in parse and formatWriteCommand.
	  */
	 public int[] P = new int[3];
	 public int[] I = new int[3];
	 public int[] D = new int[3];
	 public int angleAccLimit = 0;

	 public static final int RC_MODE_ANGLE = 0;
	 public static final int RC_MODE_SPEED = 1;

	 public static final int PWM_FREQ_LOW = 0;
	 public static final int PWM_FREQ_HIGH = 1;

	 public static final int FOLLOW_MODE_DISABLED = 0;
	 public static final int FOLLOW_MODE_FC = 1;
	 public static final int FOLLOW_MODE_PITCH = 2;
	 
	 public int[] power = new int[3];
	 public boolean[] invert = new boolean[3];
	 public int[] poles = new int[3];

	 /**
	  * Only two entries, so parse reads and formatWriteCommand writes two signed bytes for it, not
	  * one per axis.
	  */
	 public int[] extFCGain = new int[2];
	 public int[] rcMinAngle = new int [3];
	 public int[] rcMaxAngle = new int [3];
	 public int[] rcMode = new int [3];
	 public int[] rcLPF = new int[3];
	 public int[] rcSpeed = new int [3];
	 public int[] rcFollow = new int [3];

	 public int gyroTrust = 0;
	 public boolean useModel = false;
	 public int pwmFreq = 0;
	 public int serialSpeed = 0;
	 public int[] rcTrim = new int[3];
	 /**
	  * rcDeadband 10 and followDeadband 50 are non-zero defaults that apply until parse overwrites
	  * them or a saved profile replaces this one.
	  */
	 public int rcDeadband = 10;
	 public int rcExpoRate = 0;
	 public int rcVirtMode = 0;
	 public int[] rcMap = new int[6];
	 public int[] rcMix = new int[2];
	 public int followMode = 0;
	 public int followDeadband = 50;
	 public int followExpoRate = 0;
	 public int follow_roll_mix_start = 0;
	 public int follow_roll_mix_range = 0;
	 public int stepCorrectionDistance = 0;
	 
	 /**
	  * Object.clone copies the scalars, and each of the sixteen array fields is then replaced with
	  * its own copy, so a new array field must be added here or the copy would share it.
	  */
	 public BoardProfile clone() throws CloneNotSupportedException {
		BoardProfile copy = (BoardProfile)super.clone();
		copy.P = Arrays.copyOf(P, P.length);
		copy.I = Arrays.copyOf(I, I.length);
		copy.D = Arrays.copyOf(D, D.length);
		copy.power = Arrays.copyOf(power, power.length);
		copy.invert = Arrays.copyOf(invert, invert.length);
		copy.poles = Arrays.copyOf(poles, poles.length);
		copy.extFCGain = Arrays.copyOf(extFCGain, extFCGain.length);
		copy.rcMinAngle = Arrays.copyOf(rcMinAngle, rcMinAngle.length);
		copy.rcMaxAngle = Arrays.copyOf(rcMaxAngle, rcMaxAngle.length);
		copy.rcMode = Arrays.copyOf(rcMode, rcMode.length);
		copy.rcLPF = Arrays.copyOf(rcLPF, rcLPF.length);
		copy.rcSpeed = Arrays.copyOf(rcSpeed, rcSpeed.length);
		copy.rcFollow = Arrays.copyOf(rcFollow, rcFollow.length);
		copy.rcTrim = Arrays.copyOf(rcTrim, rcTrim.length);
		copy.rcMap = Arrays.copyOf(rcMap, rcMap.length);
		copy.rcMix = Arrays.copyOf(rcMix, rcMix.length);
		return copy;
	 }
	 
	@Override
	public boolean equals(Object other) {
		// Returns true at once when other is this same object; otherwise a null or a
		// non-BoardProfile makes the result false.
		if(super.equals(other)) {
			return true;
		}
		else if(other != null && other instanceof BoardProfile) {
			BoardProfile p = (BoardProfile)other;
			// Every field of the class is compared here, so a field added to the class must also
			// be added to this check or changes to it go unnoticed by BoardParams.compare.
			if( Arrays.equals(P, p.P) &&
				Arrays.equals(I, p.I) &&
				Arrays.equals(D, p.D) &&
				angleAccLimit == p.angleAccLimit &&
				Arrays.equals(power, p.power) &&
				Arrays.equals(invert, p.invert) &&
				Arrays.equals(poles, p.poles) &&
				Arrays.equals(extFCGain, p.extFCGain) &&
				Arrays.equals(rcMinAngle, p.rcMinAngle) &&
				Arrays.equals(rcMaxAngle, p.rcMaxAngle) &&
				Arrays.equals(rcMode, p.rcMode) &&
				Arrays.equals(rcLPF, p.rcLPF) &&
				Arrays.equals(rcSpeed, p.rcSpeed) &&
				Arrays.equals(rcFollow, p.rcFollow) &&
				Arrays.equals(rcTrim, p.rcTrim) &&
				rcDeadband == p.rcDeadband &&
				gyroTrust == p.gyroTrust &&
				useModel == p.useModel &&
				pwmFreq == p.pwmFreq &&
				serialSpeed == p.serialSpeed &&
				rcExpoRate == p.rcExpoRate &&
				rcVirtMode == p.rcVirtMode &&
				Arrays.equals(rcMap, p.rcMap) &&
			    Arrays.equals(rcMix, p.rcMix) &&
				followMode == p.followMode &&
				followExpoRate == p.followExpoRate &&
				followDeadband == p.followDeadband &&
				follow_roll_mix_start == p.follow_roll_mix_start &&
				follow_roll_mix_range == p.follow_roll_mix_range &&
				stepCorrectionDistance == p.stepCorrectionDistance)
				return true;
			else
				return false;
		}
		else
			return false;
	}
}
