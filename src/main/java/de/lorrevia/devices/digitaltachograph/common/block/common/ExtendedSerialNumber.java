/*
 * Reads an 8-byte serial-number record from a ByteBuffer in order: a 4-byte unsigned serial, a
 * 2-byte BCD month/year, a type byte and a manufacturer byte. create fills all four fields, and
 * equals compares all four values.
 */
package de.lorrevia.devices.digitaltachograph.common.block.common;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;

import java.nio.ByteBuffer;

public class ExtendedSerialNumber {
	protected long serialNumber = 0;
	protected int monthYear = 0;
	protected int type;
	protected int manufacturerCode = 0;
	
	public static ExtendedSerialNumber create(ByteBuffer bb) throws ParsingException {
		ExtendedSerialNumber ret = new ExtendedSerialNumber();
		
		// Masking widens the int without sign, so the bytes FF FF FF FF give 4294967295 rather
		// than -1.
		ret.serialNumber = bb.getInt() & 0x00ffffffffL;
		ret.monthYear = shortBCDtoInt(bb);
		ret.type = bb.get() & 0xff;
		ret.manufacturerCode = bb.get() & 0xff;
		
		return ret;
	}
	
	
	/**
	 * Reads two bytes in the buffer's current byte order and treats each nibble as one decimal
	 * digit, high nibble first: 0x1223 gives 1223.
	 */
	public static int shortBCDtoInt(ByteBuffer bb) {
		short bcd = bb.getShort();
		int ret = 0;
		
		// Masking after the shift drops the sign bits that a negative short carries into the
		// shifted value.
		ret += ((bcd >> 12) & 0x0f) * 1000;
		ret += ((bcd >> 8) & 0x0f) * 100;
		ret += ((bcd >> 4) & 0x0f) * 10;
		ret += bcd & 0x0f;
		
		return ret;
	}
	
	
	public long getSerialNumber() {
		return serialNumber;
	}
	
	
	public int getMonthYear() {
		return monthYear;
	}
	
	
	public int getType() {
		return type;
	}
	
	
	public int getManufacturerCode() {
		return manufacturerCode;
	}
	
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof ExtendedSerialNumber) {
			ExtendedSerialNumber esn = (ExtendedSerialNumber)obj;
			
			return 
					this.serialNumber == esn.serialNumber &&
					this.monthYear == esn.monthYear &&
					this.type == esn.type &&
					this.manufacturerCode == esn.manufacturerCode;
		}
		
		return false;
	}
}
