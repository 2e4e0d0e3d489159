/*
 * Builds a speed record by reading 64 bytes from a ByteBuffer at its current position.
 */
package de.lorrevia.devices.digitaltachograph.common.block.detailedspeed.datablocks;

import java.nio.ByteBuffer;

public class VuDetailedSpeedBlockEuGen2 extends VuDetailedSpeedBlock {
	public static VuDetailedSpeedBlockEuGen2 create(ByteBuffer bb) {

		VuDetailedSpeedBlockEuGen2 ret = new VuDetailedSpeedBlockEuGen2();

		// Masks keep the four-byte time and each speed byte unsigned.
		ret.speedBlockBeginDate = bb.getInt() & 0xffffffffL;
		for (int i = 0; i < 60; i++) {
			ret.speedsPerSecond[i] = bb.get() & 0xff;
		}
		return ret;
	}
}
