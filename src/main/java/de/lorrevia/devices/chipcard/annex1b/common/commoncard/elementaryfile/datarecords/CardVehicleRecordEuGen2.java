package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.datarecords;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.OdometerShort;
import de.lorrevia.devices.digitaltachograph.common.block.common.StringHelper;

import java.nio.ByteBuffer;

/** Vehicle record for gen2, extended by the vehicle identification number */
public class CardVehicleRecordEuGen2 extends CardVehicleRecord
{
	protected static final int LENGTH_VIN = 17; // vehicle identification length

	/**
	 * Hides the parent's 31. The extra 17 bytes are for the vehicle identification number.
	 */
	protected static final int MIN_EXPECTED_DATASIZE = 48;

	protected String vehicleIdentificationNumber = "";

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

		CardVehicleRecordEuGen2 ret = new CardVehicleRecordEuGen2();

		// Same layout and order as the parent record, repeated so that the result is a gen2
		// instance.
		ret.vehicleOdometerBegin = OdometerShort.parseData(bb);
		ret.vehicleOdometerEnd = OdometerShort.parseData(bb);
		ret.vehicleFirstUse = bb.getInt() & 0xFFFFFFFFL;
		ret.vehicleLastUse = bb.getInt() & 0xFFFFFFFFL;
		ret.vehicleRegistrationNation = bb.get() & 0xFF;
		ret.vehicleRegistrationNumberCP = bb.get() & 0xFF;
		ret.vehicleRegistrationNumber = StringHelper.getISO8859String(bb, LENGTH_VRN, (byte) ret.vehicleRegistrationNumberCP).trim();
		byte[] temp = new byte[2];
		bb.get(temp);
		ret.vuDataBlockCounter = buildBCDString(temp, 0, 2);
		// The VIN comes last, after the block counter. It is read as ASCII and trimmed.
		ret.vehicleIdentificationNumber = StringHelper.getASCIIString(bb, LENGTH_VIN).trim();

		return ret;
	}

	public String getVehicleIdentificationNumber()
	{
		return vehicleIdentificationNumber;
	}
}
