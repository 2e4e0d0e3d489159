/*
 * Builds one vehicle record from a ByteBuffer by reading its fields in fixed order: begin and end
 * odometer values, first and last use times, registration nation, a code page byte, the
 * registration number decoded with that code page, and a 2-byte counter turned into a digit
 * string. The buffer position moves past everything read, so consecutive records can be taken by
 * repeated create calls. CardVehicleRecordEuGen2 repeats this order and reuses the fields,
 * LENGTH_VRN and buildBCDString.
 */
package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.datarecords;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.interfaces.CardVehicleRecordIf;
import de.lorrevia.devices.digitaltachograph.common.block.common.OdometerShort;
import de.lorrevia.devices.digitaltachograph.common.block.common.StringHelper;

import java.nio.ByteBuffer;

public class CardVehicleRecord implements CardVehicleRecordIf
{
	protected static final int LENGTH_VRN = 13;
	/**
	 * Bytes that must remain before any read; with fewer, create throws before the buffer position
	 * moves.
	 */
	protected static final int MIN_EXPECTED_DATASIZE = 31;
	protected int vehicleOdometerBegin = 0;
	protected int vehicleOdometerEnd = 0;
	protected long vehicleFirstUse = 0;
	protected long vehicleLastUse = 0;
	protected int vehicleRegistrationNation = 0;
	protected String vehicleRegistrationNumber = "";
	protected int vehicleRegistrationNumberCP = 0;
	protected String vuDataBlockCounter = "";

	/**
	 * Parse the data in the bytebuffer and create a new record from it
	 * 
	 * @param bb
	 *            ByteBuffer to get the data from
	 */
	public static CardVehicleRecord create(final ByteBuffer bb) throws ParsingException
	{
		if (bb == null || bb.remaining() < MIN_EXPECTED_DATASIZE)
		{
			throw new ParsingException("DATASIZE_MISMATCH");
		}

		CardVehicleRecord ret = new CardVehicleRecord();

		ret.vehicleOdometerBegin = OdometerShort.parseData(bb);
		ret.vehicleOdometerEnd = OdometerShort.parseData(bb);
		// Masking keeps the 4 bytes unsigned, so 0xFFFFFFFF becomes 4294967295 instead of -1.
		ret.vehicleFirstUse = bb.getInt() & 0xFFFFFFFFL;
		ret.vehicleLastUse = bb.getInt() & 0xFFFFFFFFL;
		ret.vehicleRegistrationNation = bb.get() & 0xFF;
		// The code page is read before the number because it is passed to the string decoding of
		// the next 13 bytes.
		ret.vehicleRegistrationNumberCP = bb.get() & 0xFF;
		ret.vehicleRegistrationNumber = StringHelper.getISO8859String(bb, LENGTH_VRN, (byte) ret.vehicleRegistrationNumberCP).trim();
		byte[] temp = new byte[2];
		bb.get(temp);
		ret.vuDataBlockCounter = buildBCDString(temp, 0, 2);

		return ret;
	}

	/**
	 * Each byte yields two characters, high nibble first, by adding 48 to the nibble value, so
	 * bytes 0x12 0x34 give "1234"; a nibble above 9 gives a character past '9', such as ':' for
	 * 0xA.
	 */
	protected static String buildBCDString(final byte[] data, final int position, final int len)
	{
		StringBuffer retVal = new StringBuffer();
		for (int i = 0; i < len; i++)
		{
			retVal.append((char) (((data[position + i] & 0xF0) >> 4) + 48));
			retVal.append((char) ((data[position + i] & 0x0F) + 48));
		}

		return retVal.toString();
	}

	@Override
	public int getVehicleOdometerBegin()
	{
		return vehicleOdometerBegin;
	}

	@Override
	public int getVehicleOdometerEnd()
	{
		return vehicleOdometerEnd;
	}

	@Override
	public long getVehicleFirstUse()
	{
		return vehicleFirstUse;
	}

	@Override
	public long getVehicleLastUse()
	{
		return vehicleLastUse;
	}

	@Override
	public int getVehicleRegistrationNation()
	{
		return vehicleRegistrationNation;
	}

	@Override
	public String getVehicleRegistrationNumber()
	{
		return vehicleRegistrationNumber;
	}

	@Override
	public String getVuDataBlockCounter()
	{
		return vuDataBlockCounter;
	}
}
