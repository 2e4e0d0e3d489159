package de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.blockparts;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.StringHelper;

import java.nio.ByteBuffer;

/**
 * this class represents a "time adjustment record" of gen2 dtcos, which additionally holds the card generation.
 */
public class VuTimeAdjustmentRecordEuGen2 extends VuTimeAdjustmentRecord {
	private static final int LENGHT_CARD_ID = 16;
	private static final int LENGHT_NAME = 35;
	private int cardGeneration = 0;

	/**
	 * This method decodes the data of a "VuTimeAdjustmentRecordEuGen2" of gen2 dtcos.
	 * 
	 * @param bb
	 * byte buffer containing raw data for this time adjustment record
	 * @return Returns a new VuTimeAdjustmentRecordEuGen2 containing the decoded data
	 * @throws ParsingException
	 */
	public static VuTimeAdjustmentRecordEuGen2 create(ByteBuffer bb) throws ParsingException {
		VuTimeAdjustmentRecordEuGen2 ret = new VuTimeAdjustmentRecordEuGen2();

		// Reads 4+4+1+35+1+35+1+1+16+1 = 99 bytes, one more than the 98 of the base record, for
		// the trailing card generation.
		ret.oldTimeValue = bb.getInt() & 0xFFFFFFFFL;
		ret.newTimeValue = bb.getInt() & 0xFFFFFFFFL;
		ret.workshopNameCodepage = bb.get() & 0xff;
		// The codepage byte just read selects the decoding of the following 35 name bytes, so the
		// read order must stay.
		ret.workshopName = StringHelper.getISO8859String(bb, LENGHT_NAME, (byte) ret.workshopNameCodepage).trim();
		ret.workshopAddressCodepage = bb.get() & 0xff;
		ret.workshopAddress = StringHelper.getISO8859String(bb, LENGHT_NAME, (byte) ret.workshopAddressCodepage).trim();
		ret.cardType = bb.get() & 0xff;
		ret.cardIssuingMemberstate = bb.get() & 0xff;
		ret.driverIdentification = StringHelper.getASCIIString(bb, LENGHT_CARD_ID).trim();

		ret.cardGeneration = bb.get() & 0xff;

		return ret;
	}

	public int getCardGeneration() {
		return cardGeneration;
	}
}
