package de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.blockparts;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.StringHelper;

import java.nio.ByteBuffer;

/**
 * this class represents an "over speeding event record" of gen2 dtcos, which additionally holds the card generation.
 */
public class VuOverSpeedingEventRecordEuGen2 extends VuOverSpeedingEventRecord {
	private static final int LENGHT_CARD_ID = 16;
	private int cardGeneration = 0;

	/**
	 * This method decodes the data of a "overSpeeding event record" of gen2 dtcos.
	 *
	 * @param bb
	 *            byte buffer containing raw data for this overSpeedingEventRecord
	 * @return Returns a new VuOverSpeedingEventRecordEuGen2 containing the decoded data
	 * @throws ParsingException
	 */
	public static VuOverSpeedingEventRecordEuGen2 create(ByteBuffer bb) throws ParsingException {
		// Reads a fixed 32-byte record in the order below, advancing the buffer by 32. The order
		// must not change.
		VuOverSpeedingEventRecordEuGen2 ret = new VuOverSpeedingEventRecordEuGen2();

		ret.eventType = bb.get() & 0xff;
		ret.eventRecordPurpose = bb.get() & 0xff;
		// Masked to keep the 32-bit value unsigned, so 0xFFFFFFFF becomes 4294967295 rather than
		// -1.
		ret.eventBeginTime = bb.getInt() & 0xFFFFFFFFL;
		ret.eventEndTime = bb.getInt() & 0xFFFFFFFFL;
		ret.maxSpeedValue = bb.get() & 0xff;
		ret.averageSpeedValue = bb.get() & 0xff;
		ret.cardTypeDriverSlotBegin = bb.get() & 0xff;
		ret.cardIssuingMemberstateDriverSlotBegin = bb.get() & 0xff;
		ret.fullCardIdentificationDriverSlotBegin = StringHelper.getASCIIString(bb, LENGHT_CARD_ID).trim();
		// The card generation byte sits between the card identification and the similar events
		// count.
		ret.cardGeneration = bb.get() & 0xff;

		ret.similarEventsNumber = bb.get() & 0xff;

		return ret;
	}

	public int getCardGeneration() {
		return cardGeneration;
	}
}
