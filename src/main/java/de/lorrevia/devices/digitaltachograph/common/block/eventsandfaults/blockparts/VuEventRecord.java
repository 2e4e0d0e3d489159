package de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.blockparts;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;

/** This is the base class for the Vu Events Entries of a TACHO_GEN DDD.
* It handles the common parts and properties of all Vu event entries.
*
*  The class parses the raw data in its parseData(...) function
* and returns the values in its properties (accessors). Each instance
* parses and processes and holds the information of one event record.
* The instance itself does not exist in the DDD, this class just handles
* the shared attributes of all vu record objects.
* 
*  It is extened by VuEventRecordEuGen2.
*/
public class VuEventRecord extends EventsAndFaults {
	/**
	 * Additional to the list of the event ID values. These values are written 
	 * to state variable in the complete event parsing sequence.
	 */
	private static final int ID_SIMILIAR_EVENTS_NUMBER = EventsAndFaults.ID_END ;	
	/**
	 * This hides EventsAndFaults.ID_END: 16 now names the similar-events byte and 17 ends the
	 * chain. Static fields are not overridden, so the inherited parseData would still stop at 16.
	 * That is why parseData is repeated here in full.
	 */
	private static final int ID_END = ID_SIMILIAR_EVENTS_NUMBER + 1;

	/**
	 * The size of the array is 1 more than the amount of elements than 
	 * in {@link de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.blockparts.EventsAndFaults#dataLen}
	 * this is because we introduced one more data ID ({#link ID_SIMILIAR_EVENTS_NUMBER})
	 * Please note:
	 * When changing this array is is not enought to change in array 1 byte "one by one"
	 * one must check that further changes have been entered in the ID section
	 */
	protected static final int[] dataLen = {
						1,/*ID_EVENT_FAULT_TYPE = 0;*/
						1,/*ID_EVENT_FAULT_RECORD_PURPOSE = 1;*/
						4,/*ID_BEGIN_TIME = 2;*/
						4,/*ID_END_TIME = 3;*/
						1,/*ID_CARD_TYPE_DRIVER_SLOT_BEGIN*/
						1,/*ID_CARD_ISSUING_MEMBERSTATE_DRIVER_SLOT_BEGIN*/
						16,/*ID_CARD_NUMBER_DRIVER_SLOT_BEGIN*/
						
						1,/*ID_CARD_TYPE_CODRIVER_SLOT_BEGIN*/
						1,/*ID_CARD_ISSUING_MEMBERSTATE_CODRIVER_SLOT_BEGIN*/
						16,/*ID_CARD_NUMBER_CODRIVER_SLOT_BEGIN*/
						
						1,/*ID_CARD_TYPE_DRIVER_SLOT_END*/
						1,/*ID_CARD_ISSUING_MEMBERSTATE_DRIVER_SLOT_END*/
						16,/*ID_CARD_NUMBER_DRIVER_SLOT_END*/
						
						1,/*ID_CARD_TYPE_CODRIVER_SLOT_END*/
						1,/*ID_CARD_ISSUING_MEMBERSTATE_CODRIVER_SLOT_END*/
						16,/*ID_CARD_NUMBER_CODRIVER_SLOT_END*/
						
						1,/*ID_SIMILIAR_EVENTS_NUMBER*/
						0 /*ID_END*/
						
  };

	/**
	 * Minimum size of the raw data block handled by this class.
	 */	
	protected static final int MIN_EXPECTED_DATASIZE = 83;

	/**
	 * The attributes, depending on the tag either TACHO_VuEventRecord 
	 */

	protected int similarEventsNumber = 0;
	
	/**
	 * This is the same chain as EventsAndFaults.parseData plus the similar-events byte. Here the
	 * unqualified dataLen, ID_END and MIN_EXPECTED_DATASIZE resolve to this class's fields. A
	 * change to the shared fields has to be made in both methods.
	 */
	@Override
	public int parseData(byte[] inputData, int firstIndex) throws ParsingException {
		int currentId = ID_EVENT_FAULT_TYPE;
		int nextId = ID_EVENT_FAULT_TYPE;
		int myIndex = firstIndex;

		// 83 is the 82 bytes of the base layout plus 1 similar-events byte, counted from
		// firstIndex.
		if ((inputData == null) || (inputData.length - firstIndex < MIN_EXPECTED_DATASIZE) ){
			// Wrong buffer size
			throw new ParsingException("DATASIZE_MISMATCH");
		} else {
			// The loop stops at ID_END (17) or at the end of the array. If the array ends first,
			// similarEventsNumber and any other unread field keep their previous values.
			while ((currentId != ID_END) &&( myIndex < inputData.length)){
				currentId = nextId;
				switch (currentId) {
                // ----------- events and faults parts -----------------------------
				case ID_EVENT_FAULT_TYPE:
					// event/fault type---------------------------------------
					eventFaultType =
						Convert.convertUnsignedByteToInt(
							inputData[myIndex]);
					// This indexes this class's dataLen, whose first 16 entries equal the base
					// table. The extra entry 16 is the similar-events length.
					myIndex += dataLen[ID_EVENT_FAULT_TYPE];
					nextId = ID_EVENT_FAULT_RECORD_PURPOSE;
					break;
				case ID_EVENT_FAULT_RECORD_PURPOSE:
					// event/fault record purpose-------------------------------
					eventFaultRecordPurpose =
						Convert.convertUnsignedByteToInt(
							inputData[myIndex]);
					myIndex += dataLen[ID_EVENT_FAULT_RECORD_PURPOSE];
					nextId = ID_BEGIN_TIME;
					break;
				case ID_BEGIN_TIME:
					// begin time stamp of event/fault-----------
					eventFaultBeginTime =
						Convert.convertUnsignedByteArrayToLong(
							inputData,myIndex,
							dataLen[ID_BEGIN_TIME]);
					myIndex += dataLen[ID_BEGIN_TIME];
					nextId = ID_END_TIME;
					break;
				case ID_END_TIME:
					// end time stamp of event/fault
					eventFaultEndTime =
						Convert.convertUnsignedByteArrayToLong(
							inputData,myIndex, 
							dataLen[ID_END_TIME]);
					myIndex += dataLen[ID_END_TIME];
					nextId = ID_CARD_TYPE_DRIVER_SLOT_BEGIN;
					break;
				case ID_CARD_TYPE_DRIVER_SLOT_BEGIN:
					// event/fault:  card card type  at the begin of the event
					cardTypeDriverSlotBegin =
						Convert.convertUnsignedByteToInt(
							inputData[myIndex]);
					myIndex += dataLen[ID_CARD_TYPE_DRIVER_SLOT_BEGIN];
					nextId = ID_CARD_ISSUING_MEMBERSTATE_DRIVER_SLOT_BEGIN;
					break;
				case ID_CARD_ISSUING_MEMBERSTATE_DRIVER_SLOT_BEGIN:
					// event/fault:  card issuing member 
					// state of driver at the begin of the event
					cardIssuingMemberstateDriverSlotBegin =
						Convert.convertUnsignedByteToInt(
							inputData[myIndex]);
					myIndex += dataLen[ID_CARD_ISSUING_MEMBERSTATE_DRIVER_SLOT_BEGIN];
					nextId = ID_CARD_NUMBER_DRIVER_SLOT_BEGIN;
					break;
				case ID_CARD_NUMBER_DRIVER_SLOT_BEGIN:
					// event/fault:  card number   at the begin of the event
					fullCardIdentificationDriverSlotBegin =
						new String(
							inputData,
							myIndex,
							dataLen[ID_CARD_NUMBER_DRIVER_SLOT_BEGIN]).trim();
					myIndex += dataLen[ID_CARD_NUMBER_DRIVER_SLOT_BEGIN];
					nextId = ID_CARD_TYPE_CODRIVER_SLOT_BEGIN;
					break;
				case ID_CARD_TYPE_CODRIVER_SLOT_BEGIN:
					// codriver slot: event/fault:  card card type  
					// at the begin of the event
					cardTypeCodriverSlotBegin =
						Convert.convertUnsignedByteToInt(
							inputData[myIndex]);
					myIndex += dataLen[ID_CARD_TYPE_CODRIVER_SLOT_BEGIN];
					nextId = ID_CARD_ISSUING_MEMBERSTATE_CODRIVER_SLOT_BEGIN;
					break;
				case ID_CARD_ISSUING_MEMBERSTATE_CODRIVER_SLOT_BEGIN:
					// event/fault:  card issuing member 
					// state  at the begin of the event
					cardIssuingMemberstateCodriverSlotBegin =
						Convert.convertUnsignedByteToInt(
							inputData[myIndex]);
					myIndex += dataLen[ID_CARD_ISSUING_MEMBERSTATE_CODRIVER_SLOT_BEGIN];
					nextId = ID_CARD_NUMBER_CODRIVER_SLOT_BEGIN;
					break;
				case ID_CARD_NUMBER_CODRIVER_SLOT_BEGIN:
					// event/fault:  card number   at the begin of the event
					fullCardIdentificationCodriverSlotBegin =
						new String(
								inputData,
								myIndex, 
								dataLen[ID_CARD_NUMBER_CODRIVER_SLOT_BEGIN]).trim();
					myIndex += dataLen[ID_CARD_NUMBER_CODRIVER_SLOT_BEGIN];
					nextId = ID_CARD_TYPE_DRIVER_SLOT_END;
					break;
				case ID_CARD_TYPE_DRIVER_SLOT_END:
					// event/fault:  card card type    
					// end time of the event
					cardTypeDriverSlotEnd =
						Convert.convertUnsignedByteToInt(
							inputData[myIndex]);
					myIndex += dataLen[ID_CARD_TYPE_DRIVER_SLOT_END];
					nextId = ID_CARD_ISSUING_MEMBERSTATE_DRIVER_SLOT_END;
					break;
				case ID_CARD_ISSUING_MEMBERSTATE_DRIVER_SLOT_END:
					// event/fault:  card issuing member state  
					// end time of the event
					cardIssuingMemberstateDriverSlotEnd =
						Convert.convertUnsignedByteToInt(
								inputData[myIndex]);
					myIndex += dataLen[ID_CARD_ISSUING_MEMBERSTATE_DRIVER_SLOT_END];
					nextId = ID_CARD_NUMBER_DRIVER_SLOT_END;
					break;
				case ID_CARD_NUMBER_DRIVER_SLOT_END:
					// event/fault:  card number end time of the event
					fullCardIdentificationDriverSlotEnd =
						new String(
								inputData,
								myIndex, dataLen[ID_CARD_NUMBER_DRIVER_SLOT_END]).trim();
					myIndex += dataLen[ID_CARD_NUMBER_DRIVER_SLOT_END];
					nextId = ID_CARD_TYPE_CODRIVER_SLOT_END;
					break;
				case ID_CARD_TYPE_CODRIVER_SLOT_END:
					// event/fault:  card card type  end time of the event
					cardTypeCodriverSlotEnd =
						Convert.convertUnsignedByteToInt(
								inputData[myIndex]);					
					myIndex += dataLen[ID_CARD_TYPE_CODRIVER_SLOT_END];
					nextId = ID_CARD_ISSUING_MEMBERSTATE_CODRIVER_SLOT_END;
					break;
				case ID_CARD_ISSUING_MEMBERSTATE_CODRIVER_SLOT_END:
					// event/fault:  card issuing member state  
					// end time of the event
					cardIssuingMemberstateCodriverSlotEnd =
						Convert.convertUnsignedByteToInt(						
								inputData[myIndex]);
					myIndex += dataLen[ID_CARD_ISSUING_MEMBERSTATE_CODRIVER_SLOT_END];
					nextId = ID_CARD_NUMBER_CODRIVER_SLOT_END;
					break;
				case ID_CARD_NUMBER_CODRIVER_SLOT_END:
					// event/fault:  card number   end time of the event
					fullCardIdentificationCodriverSlotEnd =
						new String(inputData, myIndex,
								dataLen[ID_CARD_NUMBER_CODRIVER_SLOT_END]).trim();
					myIndex += dataLen[ID_CARD_NUMBER_CODRIVER_SLOT_END];
					// Where the base class ends, this chain continues with one more byte.
					nextId = ID_SIMILIAR_EVENTS_NUMBER;
					break;
					
				// ----------- events and faults parts ends here-----------------------
				case ID_SIMILIAR_EVENTS_NUMBER:
					// This is one unsigned byte, 0..255.
					similarEventsNumber =
						Convert.convertUnsignedByteToInt(
							inputData[myIndex]);
					myIndex += dataLen[ID_SIMILIAR_EVENTS_NUMBER];
					nextId = ID_END;
					break;					
 			case ID_END:
					// end-----------------------------------------------
					break;
				default:
					break;
				}
			}
		}
		// After a full record this is firstIndex + 83; for example, 0 gives 83.
		return myIndex; // return the current position within the buffer
	}

	public int getSimilarEventsNumber() {
		return similarEventsNumber;
	}
	
	public void setSimilarEventsNumber(int nr) {
		this.similarEventsNumber = nr;
	}

}
