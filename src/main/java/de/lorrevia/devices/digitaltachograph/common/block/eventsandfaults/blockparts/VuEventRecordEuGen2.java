package de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.blockparts;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.StringHelper;

import java.nio.ByteBuffer;

/**
 * 
 * Class holding all values of a Vu-Event-Record
 * 
 * VuEventRecordEuGen2 ::= SEQUENCE 
 * { 
 *    ...   CommonEventData,                
 *    cardGenerationeDriverSlotBegin          TachographCardGeneration, 
 *    cardGenerationCodriverSlotBegin         TachographCardGeneration, 
 *    cardGenerationDriverSlotEnd             TachographCardGeneration, 
 *    cardGenerationCodriverSlotEnd           TachographCardGeneration,
 *    similarEventsNumber                     INTEGER(0..255),
 *    manufacturerSpecificErrorCode           ManufacturerSpecificCodeType 
 * }
 * 
 * 
 * alternatively :
 * 
 * VuEventRecordEuGen2 ::= SEQUENCE 
 * { 
 * >    eventFaultType                                 VuEventFault, 
 * >    eventFaultRecordPurpose                        VuFaultRecordPurpose, 
 * >    eventBeginTime                                 TimeReal, 
 * >    eventEndTime                                   TimeReal, 
 * >    cardTypeDriverSlotBegin                        CardType,
 * >    cardIssuingMemberstateDriverSlotBegin          Nation, 
 * >    cardNumberDriverSlotBegin                      FullCardNumber, 
 * >    cardGenerationeDriverSlotBegin                 TachographCardGeneration,
 * >    cardTypeCodriverSlotBegin                      CardType, 
 * >    cardIssuingMemberstateCodriverSlotBegin        Nation, 
 * >    cardNumberCodriverSlotBegin                    FullCardNumber, 
 * >    cardGenerationCodriverSlotBegin                TachographCardGeneration,
 * >    cardTypeDriverSlotEnd                          CardType, 
 * >    cardIssuingMemberstateDriverSlotEnd            Nation, 
 * >    cardNumberDriverSlotEnd                        FullCardNumber, 
 * >    cardGenerationDriverSlotEnd                    TachographCardGeneration,
 * >    cardTypeCodriverSlotEnd                        CardType, 
 * >    cardIssuingMemberstateCodriverSlotEnd          Nation, 
 * >    cardNumberCodriverSlotEnd                      FullCardNumber, 
 * >    cardGenerationCodriverSlotEnd                  TachographCardGeneration,
 * >    similarEventsNumber                            INTEGER(0..255),
 * >    manufacturerSpecificErrorCode                  ManufacturerSpecificCodeType 
 * }
 * 
 *
 */
public class VuEventRecordEuGen2 extends VuEventRecord {

	private static final int LENGHT_CARD_ID = 16;

	/**
	 * The generation bytes and the manufacturer fields are filled only by create. The parseData
	 * inherited from VuEventRecord reads the layout without them and leaves them at 0.
	 */
	private int cardGenerationeDriverSlotBegin = 0;
	private int cardGenerationCodriverSlotBegin = 0;
	private int cardGenerationDriverSlotEnd = 0;
	private int cardGenerationCodriverSlotEnd = 0;

	private int manufacturerCode = 0;
	private int manufacturerSpecificErrorCode = 0;

	/**
	 * factory method to create a instance of VuEventRecordEuGen2 by 
	 * parsing bytes in the input buffer to the fields of the instance.
	 * Input data is not checked, so if the input buffer does not match 
	 * correct values, we will not be informed about that fact !
	 * 
	 * @param bb -	buffer with bytes encoding a eu gen 2 vu event record. The
	 * 				bytes of buffer must be 'valid'.
	 * @return the new instance
	 */
	public static VuEventRecordEuGen2 create(ByteBuffer bb) throws ParsingException {
		// Each relative get advances bb, so the statement order is the wire order and bb is left
		// just after the record. With 16-byte card numbers the record spans 91 bytes: 27 from get
		// and getInt, plus 64 for the four card numbers. If too few bytes are left, get or getInt
		// throws BufferUnderflowException.
		VuEventRecordEuGen2 ret= new VuEventRecordEuGen2();
		
		// The mask turns the signed byte into 0..255; for example, 0xFF gives 255 instead of -1.
		ret.eventFaultType = bb.get() & 0x0ff;
		ret.eventFaultRecordPurpose = bb.get() & 0x000ff;
		// getInt follows bb's byte order and is sign-extended when widened to long. The mask
		// restores the unsigned value; for example, FF FF FF FF gives 4294967295.
		ret.eventFaultBeginTime = 0x00000000ffffffffL & bb.getInt();
		ret.eventFaultEndTime = 0x00000000ffffffffL & bb.getInt();
		
		ret.cardTypeDriverSlotBegin = bb.get() & 0x00ff;
		ret.cardIssuingMemberstateDriverSlotBegin = bb.get() & 0x00ff;
		ret.fullCardIdentificationDriverSlotBegin = StringHelper.getASCIIString(bb, LENGHT_CARD_ID).trim();
		ret.cardGenerationeDriverSlotBegin = bb.get() & 0x00ff;
		
		ret.cardTypeCodriverSlotBegin = bb.get() & 0x00ff;
		ret.cardIssuingMemberstateCodriverSlotBegin = bb.get() & 0x000ff;
		ret.fullCardIdentificationCodriverSlotBegin = StringHelper.getASCIIString(bb, LENGHT_CARD_ID).trim();
		ret.cardGenerationCodriverSlotBegin = bb.get() & 0x00ff;
		
		ret.cardTypeDriverSlotEnd = bb.get() & 0x00ff;
		ret.cardIssuingMemberstateDriverSlotEnd = bb.get() & 0x00ff;
		ret.fullCardIdentificationDriverSlotEnd = StringHelper.getASCIIString(bb, LENGHT_CARD_ID).trim();
		ret.cardGenerationDriverSlotEnd = bb.get() & 0x00ff;

		ret.cardTypeCodriverSlotEnd = bb.get() & 0x00ff;
		ret.cardIssuingMemberstateCodriverSlotEnd = bb.get() & 0x0ff;
		ret.fullCardIdentificationCodriverSlotEnd = StringHelper.getASCIIString(bb, LENGHT_CARD_ID).trim();		
		ret.cardGenerationCodriverSlotEnd = bb.get() & 0x000ff;
		
		ret.similarEventsNumber = bb.get() & 0x00ff;
		// upper byte: manufacturer code, lower 3 bytes: error code
		int manufacturerSpecificData = bb.getInt();
		ret.manufacturerSpecificErrorCode = 0x00ffffff & manufacturerSpecificData;
		// >> 24 is an arithmetic shift, so the mask is needed. For 0x80000001 the shift gives
		// 0xFFFFFF80, which the mask turns into 128; the error code from the line above is 1.
		ret.manufacturerCode = 0x000000ff & (manufacturerSpecificData >> 24);
		
		return ret;
	}

	public int getCardGenerationeDriverSlotBegin() {
		return cardGenerationeDriverSlotBegin;
	}	

	public int getCardGenerationCodriverSlotBegin() {
		return cardGenerationCodriverSlotBegin;
	}

	public int getCardGenerationDriverSlotEnd() {
		return cardGenerationDriverSlotEnd;
	}	

	public int getCardGenerationCodriverSlotEnd() {
		return cardGenerationCodriverSlotEnd;
	}

	public int getManufacturerCode() {
		return manufacturerCode;
	}
	
	public int getManufacturerSpecificErrorCode() {
		return manufacturerSpecificErrorCode;
	}

}
