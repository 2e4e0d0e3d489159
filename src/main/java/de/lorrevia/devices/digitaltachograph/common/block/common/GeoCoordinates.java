/*
 * Reads a pair of signed 3-byte values from a ByteBuffer, latitude first and then longitude, after
 * checking that 6 bytes remain.
 */
package de.lorrevia.devices.digitaltachograph.common.block.common;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;

import java.nio.ByteBuffer;

public class GeoCoordinates {
	
	private static final int LENGTH_RECORD = 6;
	private static final String LOG_MSG_DATASIZE_MISMATCH = "DATASIZE_MISMATCH";
	
	protected int latitude = 0;
	protected int longitude = 0;
	
	
	public static GeoCoordinates parseData(ByteBuffer bb) throws ParsingException {
		if (bb.remaining() < LENGTH_RECORD) {
			throw new ParsingException(LOG_MSG_DATASIZE_MISMATCH);
		}
		
		GeoCoordinates coordinates = new GeoCoordinates();
		
		coordinates.latitude = getCoordinate(bb);
		coordinates.longitude = getCoordinate(bb);
		
		return coordinates;
	}
	
	
	/**
	 * The first byte is shifted without a mask, so its sign spreads into the upper bits and the
	 * result is a sign-extended 24-bit value: FF FF FF gives -1 and 00 01 00 gives 256.
	 */
	private static int getCoordinate(ByteBuffer bb) {
		byte[] bCordinate = new byte[3];
		bb.get(bCordinate);
		int ret = 0;
		
		ret += bCordinate[0] << 16;
		ret += (bCordinate[1] << 8) & 0x00ff00;
		ret += bCordinate[2] & 0x0000ff;
		
		return ret;
	}
	
	
	public GeoCoordinates() {
		super();
	}
	
	
	public int getLatitude() {
		return latitude;
	}
	
	
	public int getLongitude() {
		return longitude;
	}
}
