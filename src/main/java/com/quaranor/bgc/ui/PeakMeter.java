/*
 * Ring buffer of the last size values that recomputes min and max over the whole buffer on every
 * addData; slots not yet written count as 0.
 */
package com.quaranor.bgc.ui;

class PeakMeter {
	private float buf[];
	private int pos = 0; 
	private float min = 0;
	private float max = 0;
	
	PeakMeter(int size) {
		this.buf = new float[size];
	}
	
	public void addData(float data) {
		// Advances before writing, so the first value lands at index 1 and getCur always reads the
		// newest value.
		pos++; pos%=buf.length;
		buf[pos] = data;
		min = buf[0]; max = buf[0];
		for(int i = 1; i < buf.length; i++) {
			if(buf[i] > max) max = buf[i];
			// Written as !(>=) so that a NaN sample also becomes min.
			if(!(buf[i] >= min)) min = buf[i];
		}
	}
	
	public float getMin() {return min;}
	
	public float getMax() {return max;}
	
	public float getCur() {return buf[pos];}
}
