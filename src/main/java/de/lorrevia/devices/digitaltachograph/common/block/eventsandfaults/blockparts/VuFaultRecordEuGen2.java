package de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.blockparts;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.StringHelper;

import java.nio.ByteBuffer;

/**
 * 
 * Class holding all values of a Vu-Fault-Record
 * 
 *    
 * FaultRecord ::= SEQUENCE {
 *  ...     CommonEventData,
 *  ...     cardGenerationeDriverSlotBegin          TachographCardGeneration, 
 * >        cardGenerationCodriverSlotBegin         TachographCardGeneration, 
 * >        cardGenerationDriverSlotEnd             TachographCardGeneration, 
 * >        cardGenerationCodriverSlotEnd           TachographCardGeneration, 
 * >        manufacturerSpecificErrorCode           ManufacturerSpecificCodeType }
 * 
 *   alternatively : 
 * 
 * FaultRecord ::= SEQUENCE {
 *  ...     eventFaultType                                 VuEventFault,  
 * >        eventFaultRecordPurpose                        VuFaultRecordPurpose,  
 * >        eventBeginTime                                 TimeReal,  
 * >        eventEndTime                                   TimeReal,  
 * >        cardTypeDriverSlotBegin                        CardType,  
 * >        cardIssuingMemberstateDriverSlotBegin          Nation,  
 * >        cardNumberDriverSlotBegin                      FullCardNumber, 
 * >        cardGenerationeDriverSlotBegin                 TachographCardGeneration,
 * >        cardTypeCodriverSlotBegin                      CardType,  
 * >        cardIssuingMemberstateCodriverSlotBegin        Nation,  
 * >        cardNumberCodriverSlotBegin                    FullCardNumber, 
 * >        cardGenerationCodriverSlotBegin                TachographCardGeneration, 
 * >
 * >        cardTypeDriverSlotEnd                          CardType, 
 * >        cardIssuingMemberstateDriverSlotEnd            Nation, 
 * >        cardNumberDriverSlotEnd                        FullCardNumber, 
 * >        cardGenerationDriverSlotEnd                    TachographCardGeneration, 
 * >        cardTypeCodriverSlotEnd                        CardType, 
 * >        cardIssuingMemberstateCodriverSlotEnd          Nation, 
 * >        cardNumberCodriverSlotEnd                      FullCardNumber, 
 * >        cardGenerationCodriverSlotEnd                  TachographCardGeneration, 
 * >        manufacturerSpecificErrorCode                  ManufacturerSpecificCodeType } 
 * 
 *
 */
public class VuFaultRecordEuGen2 extends VuFaultRecord {

	private static final int LENGHT_CARD_ID = 16;

	/**
	 * These are filled only by create. The parseData inherited through VuFaultRecord reads the
	 * 82-byte EventsAndFaults layout and leaves them at 0.
	 */
	private int cardGenerationeDriverSlotBegin = 0;
	private int cardGenerationCodriverSlotBegin = 0;
	private int cardGenerationDriverSlotEnd = 0;
	private int cardGenerationCodriverSlotEnd = 0;

	private int manufacturerCode = 0;
	private int manufacturerSpecificErrorCode = 0;

	/**
	 * factory method to create a instance of VuFaultRecordEuGen2 by 
	 * parsing bytes in the input buffer to the fields of the instance.
	 * Input data is not checked, so if the input buffer does not match 
	 * correct values, we will not be informed about that fact !
	 * 
	 * @param bb -	buffer with bytes encoding a eu gen 2 vu fault record. The
	 * 				bytes of buffer must be 'valid'.
	 * @return the new instance
	 */
	public static VuFaultRecordEuGen2 create(ByteBuffer bb) throws ParsingException {
		// Relative gets advance bb in wire order and leave it after the record. With 16-byte card
		// numbers the record spans 90 bytes: 26 from get and getInt, plus 64 for the card numbers.
		// That is one byte fewer than the event record, because there is no similar-events byte.
		// If too few bytes are left, BufferUnderflowException is thrown.
		VuFaultRecordEuGen2 ret= new VuFaultRecordEuGen2();
		
		// The masks keep each byte in 0..255.
		ret.eventFaultType = bb.get() & 0x0ff;
		ret.eventFaultRecordPurpose = bb.get() & 0x000ff;
		// The long mask undoes the sign extension of getInt; for example, 0x80000000 gives
		// 2147483648 rather than a negative value.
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
		// The manufacturer word follows this byte directly.
		ret.cardGenerationCodriverSlotEnd = bb.get() & 0x000ff;
		
		// upper byte: manufacturer code, lower 3 bytes: error code
		int manufacturerSpecificData = bb.getInt();
		ret.manufacturerSpecificErrorCode = 0x00ffffff & manufacturerSpecificData;
		// This is an arithmetic shift. For 0xFF000010 the shift gives 0xFFFFFFFF and the mask
		// gives 255, while the error code is 0x000010, that is 16.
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
