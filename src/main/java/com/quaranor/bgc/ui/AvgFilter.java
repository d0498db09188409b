/*
 * Keeps an exponential running average where each new value weighs 1/(factor+1).
 */
package com.quaranor.bgc.ui;

class AvgFilter {
	private float res=0, factor, inv_factor;
	
	AvgFilter(float factor) {
		this.factor = factor;
		this.inv_factor = 1/(factor+1);
	}

	public void addData(float val) {
		// For example, factor 20, res 0 and val 21 give 1.
		res = (res * factor + val) * inv_factor;
	}
	
	public float res() {
		return res;
	}
	
}
