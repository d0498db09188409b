/*
 * Sums bytes as unsigned values and compares only the low 8 bits; for example, bytes 0xFF and 0x02
 * sum to 257, which gives 1.
 */
package com.quaranor.bgc.service;

public class Checksum {
	private int sum = 0;

	public Checksum() {
	}

	public Checksum(byte[] data, int len) {
		for (int i = 0; i < len; i++)
			sum += data[i] & 255;
	}

	public void update(int b) {
		sum += b & 255;
	}

	public boolean check(int sum) {
		if ((this.sum & 255) == (sum & 255)) {
			return true;
		}

		return false;
	}

	public int get() {
		return this.sum & 255;
	}
}
