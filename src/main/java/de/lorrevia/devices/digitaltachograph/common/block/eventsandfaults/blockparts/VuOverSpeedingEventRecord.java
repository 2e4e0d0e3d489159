package de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.blockparts;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;

/**
 * This class handles the Vu Over Speeding Event Type records.
 * OverSpeedingEventRecord ::= SEQUENCE 
 *{ *
	eventType INTEGER(0..255), Event Type:0x01, 0x2C
	eventRecordPurpose INTEGER(0..255), 0: Event not recorded
	eventBeginTime TimeReal,
	eventEndTime TimeReal,
	maxSpeedValue INTEGER(0..255), in km/h: 0..255, FFH:Error Indicator
	averageSpeedValue INTEGER(0..255), in km/h: 0..255
	cardTypeDriverSlotBegin CardType, driver slot
	cardIssuingMemberstateDriverSlotBegin Nation, driver slot
	cardNumberDriverSlotBegin FullCardNumber, driver slot
	similarEventsNumber INTEGER(0..255) 0.. 255
 * }
 *
 */

public class VuOverSpeedingEventRecord {
	/**
	 * The list of the event ID values. These values are written to state variable
	 * during the parsing process
	 */
	private static final int ID_EVENT_TYPE = 0;
	private static final int ID_EVENT_RECORD_PURPOSE = 1;
	private static final int ID_EVENT_BEGIN_TIME = 2;
	private static final int ID_EVENT_END_TIME = 3;
	private static final int ID_MAX_SPEED_VALUE = 4;
	private static final int ID_AVERAGE_SPEED_VALUE = 5;
	private static final int ID_CARD_TYPE_DRIVER_SLOT_BEGIN = 6;
	private static final int ID_CARD_ISSUING_MEMBERSTATE_DRIVER_SLOT_BEGIN = 7;
	private static final int ID_CARD_NUMBER_DRIVER_SLOT_BEGIN = 8;
	private static final int ID_SIMILIAR_EVENTS_NUMBER = 9;
	/**
	 * Each ID indexes dataLen, so the values run in the record's byte order. Unlike
	 * EventsAndFaults, the two speed bytes sit between the times and the card fields, and only the
	 * driver slot at begin is recorded.
	 */
	private static final int ID_END = 10;

	/**
	 * Minimum size of the raw data block handled by this class
	 * (sum of all entries in dataLen).
	 */
	private static final int MIN_EXPECTED_DATASIZE = 31;
	/**
	 * The size in byte for each data block in data 
	 */
	protected static final int[] dataLen = {
						1,/*ID_EVENT_TYPE = 0;*/
						1,/*ID_EVENT_RECORD_PURPOSE = 1;*/
						4,/*ID_EVENT BEGIN TIME  = 2;*/
						4,/*ID_EVENT_END_TIME = 3;*/
						1,/*ID_MAX_SPEED_VALUE = 4;*/
						1,/*ID_AVERAGE_SPEED_VALUE = 5;*/
						1,/*ID_CARD_TYPE_DRIVER_SLOT_BEGIN*/
						1,/*ID_CARD_ISSUING_MEMBERSTATE_DRIVER_SLOT_BEGIN*/
						16,/*ID_CARD_NUMBER_DRIVER_SLOT_BEGIN*/ 
						1,/*ID_SIMILIAR_EVENTS_NUMBER*/
						0 /*ID_END*/
  };
	
	/**
	 * The attributes, depending on the tag either TACHO_VuOverSpeedingEventRecord
	 */
	protected int eventType = 0;
	protected int eventRecordPurpose = 0;
	protected long eventBeginTime = 0;
	protected long eventEndTime = 0;
	protected int cardIssuingMemberstateDriverSlotBegin = 0;
	protected int cardTypeDriverSlotBegin = 0;
	protected String fullCardIdentificationDriverSlotBegin = "";
	/**
	 * parseData stores the raw unsigned byte, so the 255 error value named in the header reaches
	 * callers unchanged.
	 */
	protected int maxSpeedValue = 0;
	protected int averageSpeedValue = 0;
	protected int similarEventsNumber = 0;
	
	/**
	 * This class is separate from the EventsAndFaults hierarchy. The method reads one 31-byte
	 * record at firstIndex and returns the index after it; for example, 0 gives 31 and 31 gives
	 * 62, so records can be read one after another.
	 */
	public int parseData(byte[] inputData, int firstIndex) throws ParsingException {
		int currentId = ID_EVENT_TYPE;
		int myIndex = firstIndex;
		int nextId = ID_EVENT_TYPE;

		// 31 is the sum of dataLen, counted from firstIndex.
		if ((inputData == null) || (inputData.length - firstIndex < MIN_EXPECTED_DATASIZE)){
			// Wrong buffer size
			throw new ParsingException("DATASIZE_MISMATCH");
		} else {
			// The loop stops at ID_END or when myIndex reaches the array end. Fields not reached
			// keep their earlier values, which are 0 or "" on a fresh instance.
			while ((currentId != ID_END) && (myIndex < inputData.length)){					
				currentId = nextId;
				switch (currentId) {
				//---------------------------------------------------------------------
				case ID_EVENT_TYPE:
					// events/ type------------------------------
					eventType =
						Convert.convertUnsignedByteToInt(
								inputData[myIndex]);
					// Every step advances by its dataLen entry, so a changed entry moves all later
					// offsets.
					myIndex += dataLen[ID_EVENT_TYPE];
					nextId = ID_EVENT_RECORD_PURPOSE;
					break;
				//---------------------------------------------------------------------
				case ID_EVENT_RECORD_PURPOSE:
					// events/ record purpose------------------------------
					eventRecordPurpose =
						Convert.convertUnsignedByteToInt(
								inputData[myIndex]);
					myIndex += dataLen[ID_EVENT_RECORD_PURPOSE];
					nextId = ID_EVENT_BEGIN_TIME;
					break;
				//---------------------------------------------------------------------
				case ID_EVENT_BEGIN_TIME:
					// events/ begin time--------------------------------
					eventBeginTime =
						Convert.convertUnsignedByteArrayToLong(
							inputData,myIndex, 
							dataLen[ID_EVENT_BEGIN_TIME]);
					myIndex += dataLen[ID_EVENT_BEGIN_TIME];
					nextId = ID_EVENT_END_TIME;
					break;
				//---------------------------------------------------------------------
				case ID_EVENT_END_TIME:
					// events/ end time----------------------------------
					eventEndTime =
						Convert.convertUnsignedByteArrayToLong(
								inputData, myIndex, 
								dataLen[ID_EVENT_END_TIME]);
					myIndex += dataLen[ID_EVENT_END_TIME];
					nextId = ID_MAX_SPEED_VALUE;
					break;
				//---------------------------------------------------------------------
				case ID_MAX_SPEED_VALUE:
					// events: max speed value -----------------------------------------
					maxSpeedValue =
						Convert.convertUnsignedByteToInt(
								inputData[myIndex]);
					myIndex += dataLen[ID_MAX_SPEED_VALUE];
					nextId = ID_AVERAGE_SPEED_VALUE;
					break;
				//---------------------------------------------------------------------
				case ID_AVERAGE_SPEED_VALUE:
					// events: average speed value -------------------------------------
					averageSpeedValue =
						Convert.convertUnsignedByteToInt(
								inputData[myIndex]);
					myIndex += dataLen[ID_AVERAGE_SPEED_VALUE];
					nextId = ID_CARD_TYPE_DRIVER_SLOT_BEGIN;
					break;
				//---------------------------------------------------------------------
				case ID_CARD_TYPE_DRIVER_SLOT_BEGIN:
					// events: card card type  at the begin of the event---------------
					cardTypeDriverSlotBegin =
						Convert.convertUnsignedByteToInt(
								inputData[myIndex]);
					myIndex += dataLen[ID_CARD_TYPE_DRIVER_SLOT_BEGIN];
					nextId = ID_CARD_ISSUING_MEMBERSTATE_DRIVER_SLOT_BEGIN;
					break;
				//---------------------------------------------------------------------
				case ID_CARD_ISSUING_MEMBERSTATE_DRIVER_SLOT_BEGIN:
					// events: card issuing member state of driver------------------
					// at the begin of the event
					cardIssuingMemberstateDriverSlotBegin =
						Convert.convertUnsignedByteToInt(
								inputData[myIndex]);
					myIndex += dataLen[ID_CARD_ISSUING_MEMBERSTATE_DRIVER_SLOT_BEGIN];
					nextId = ID_CARD_NUMBER_DRIVER_SLOT_BEGIN;
					break;
				//---------------------------------------------------------------------
				case ID_CARD_NUMBER_DRIVER_SLOT_BEGIN:
					// events: card number   at the begin of the event---------------
					fullCardIdentificationDriverSlotBegin =
						new String(
							inputData, myIndex,
							dataLen[ID_CARD_NUMBER_DRIVER_SLOT_BEGIN]).trim();
					// The card number was decoded with the platform default charset and trimmed,
					// so space and zero-byte padding is gone. If fewer than 16 bytes are left, the
					// String constructor throws IndexOutOfBoundsException.
					myIndex += dataLen[ID_CARD_NUMBER_DRIVER_SLOT_BEGIN];
					nextId = ID_SIMILIAR_EVENTS_NUMBER;

					break;
					//---------------------------------------------------------------------
				case ID_SIMILIAR_EVENTS_NUMBER:
					// similar events number  events/ ---------------------------------
					similarEventsNumber =
						Convert.convertUnsignedByteToInt(inputData[myIndex]);
					// This is the last field. nextId becomes ID_END, and the next pass only runs
					// the empty ID_END case.
					myIndex += dataLen[ID_SIMILIAR_EVENTS_NUMBER];
					nextId = ID_END;

					break;
					//---------------------------------------------------------------------
				case ID_END:
					// end-----------------------------------------------
					break;
				// This branch is not reached, since nextId only takes the listed IDs.
				default:
					break;
				}
			}
		}
		// The result is smaller than firstIndex + 31 only when the array ends before the record
		// does.
		return myIndex;
	}

	public int getEventType() {		
			return eventType;
	}

	public int getEventRecordPurpose() {
		return eventRecordPurpose;
	}

	public long getEventBeginTime() { 
		return eventBeginTime;
	}

	public long getEventEndTime() {	
		return eventEndTime;
	}

	public int getCardIssuingMemberstateDriverSlotBegin() {
		return cardIssuingMemberstateDriverSlotBegin;
	}

	public int getCardTypeDriverSlotBegin() {
		return cardTypeDriverSlotBegin;
	}

	public String getFullCardIdentificationDriverSlotBegin() {
		return fullCardIdentificationDriverSlotBegin;
	}

	public int getMaxSpeedValue() {
		return maxSpeedValue;
	}
	
	public int getAverageSpeedValue() {
		return averageSpeedValue;
	}
	
	public int getSimilarEventNumber() {
		return similarEventsNumber;
	}

}
