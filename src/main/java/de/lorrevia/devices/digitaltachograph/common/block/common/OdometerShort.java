/*
 * Reads a 3-byte unsigned value from a ByteBuffer after checking that 3 bytes remain; the private
 * constructor leaves parseData to be called statically.
 */
package de.lorrevia.devices.digitaltachograph.common.block.common;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;

import java.nio.ByteBuffer;

public class OdometerShort {
	private static final int LENGTH_ELEMENT = 3;
	protected static final String LOG_MSG_DATASIZE_MISMATCH = "DATASIZE_MISMATCH";
	
	private OdometerShort() {
		super();
	}
	
	public static int parseData(ByteBuffer bb) throws ParsingException {
		if (bb.remaining() < LENGTH_ELEMENT) {
			throw new ParsingException(LOG_MSG_DATASIZE_MISMATCH);
		}
		
		byte[] bOdometerShort = new byte[LENGTH_ELEMENT];
		bb.get(bOdometerShort);
		int ret = 0;
		
		// Every byte is masked after the shift, so the result stays unsigned: FF FF FF gives
		// 16777215, unlike the signed values in GeoCoordinates.
		ret += (bOdometerShort[0] << 16) & 0x00ff0000;
		ret += (bOdometerShort[1] << 8) & 0x0000ff00;
		ret += bOdometerShort[2] & 0x000000ff;
		
		return ret;
	}
}
