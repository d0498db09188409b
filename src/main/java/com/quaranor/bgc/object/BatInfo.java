/*
 * Describes a battery pack by a display name and three voltage thresholds: full charge, alarm and
 * cutoff. The values are either given directly or built from a chemistry type and a cell count by
 * multiplying per-cell constants.
 */
package com.quaranor.bgc.object;

public class BatInfo {
	public static final int LIPO_FULL_CHARGE = 420;
	public static final int LIPO_ALARM_THRESHOLD = 360;
	public static final int LIPO_CUTOFF_THRESHOLD = 330; 
	
	public static final int LIFE_FULL_CHARGE = 330;
	public static final int LIFE_ALARM_THRESHOLD = 300;
	public static final int LIFE_CUTOFF_THRESHOLD = 280;

	public static final int TYPE_LIPO = 1;
	public static final int TYPE_LIFE = 2;

	public String name;
	public int alarm_threshold;
	public int cutoff_threshold;
	public int full_charge;

	public BatInfo(String name, int alarm_threshold, int cutoff_threshold, int full_charge) {
		this.name = name;
		this.alarm_threshold = alarm_threshold;
		this.cutoff_threshold = cutoff_threshold;
		this.full_charge = full_charge;
	}

	/**
	 * Each threshold is the per-cell constant times cells; for example, TYPE_LIPO with 3 cells
	 * gives "3s LiPo", full 1260, alarm 1080 and cutoff 990. A type matching neither case leaves
	 * name null and all three thresholds at 0.
	 */
	public BatInfo(int type, int cells) {
		switch(type) {
		case TYPE_LIPO:
			name= cells + "s LiPo";
			full_charge = LIPO_FULL_CHARGE * cells;
			alarm_threshold = LIPO_ALARM_THRESHOLD * cells;
			cutoff_threshold = LIPO_CUTOFF_THRESHOLD * cells;
			break;
		case TYPE_LIFE:
			name = cells + "s LiFe";
			full_charge = LIFE_FULL_CHARGE * cells;
			alarm_threshold = LIFE_ALARM_THRESHOLD * cells;
			cutoff_threshold = LIFE_CUTOFF_THRESHOLD * cells;
			break;
		}
	}
}
