package de.lorrevia.devices.chipcard.annex1b.workshop.elementaryfile;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfApplicationIdentificationCommon;
import de.lorrevia.devices.chipcard.annex1b.interfaces.GenerationType;

import java.nio.ByteBuffer;

/**
 * Elementary File Application Identification - EF = 0501
 * value length: 16 bytes
 */
public class EfApplicationIdentification extends EfApplicationIdentificationCommon {

	/** EF ID for this EF */
	protected static final int EF_ID = 0x0501;
	
	/**
	 * 16 bytes = 5 header bytes (2-byte file id, 1 byte, 2-byte length) + 11 value bytes
	 * (1+2+1+1+2+2+1+1).
	 */
	private static final int DATALEN = 16;

	protected int noOfEventsPerType = 0;
	protected int noOfFaultsPerType = 0;
	protected int activityStructureLength = 0;
	protected int noOfCardVehicleRecords = 0;
	protected int noOfCardPlaceRecords = 0;
	protected int noOfCalibrationRecords = 0;

	/**
	 * static method to create an instance of this class
	 * @param generation
	 * @return instance of this class
	 */
	public final static EfApplicationIdentification getInstance(GenerationType generation) {
		// Only GEN1 gets this class; every other generation gets the Gen2 subclass.
		return ((generation==GenerationType.GEN1)
				?new EfApplicationIdentification()
				:new EfApplicationIdentificationEuGen2());
	}
	
	
	/**
	 * parses the given data array and sets all field of this instance
	 * @param data
	 * @return length of parsed data (next start position for next parse)
	 * @throws ParsingException 
	 */
	@Override
	public int parseData(byte[] data, int start) throws ParsingException {
		// The whole array must be exactly 16 bytes, whatever start is.
		if ((data == null) || (data.length != DATALEN)) {
			throw new ParsingException("DATASIZE_MISMATCH");
		}
		ByteBuffer bb = ByteBuffer.wrap(data);
		bb.position(start);
		bb.mark();

		// getShort is signed, but 0x0501 is positive, so a plain comparison is enough.
		int fid = bb.getShort();

		if (fid != EF_ID) {
			throw new ParsingException("WRONG_FID_TREP_FOR_EF_APPLICATION_IDENTIFICATION");
		}

		// The single byte between file id and length is skipped, not checked.
		bb.get();
		
		int tagSize = bb.getShort();
        // The length field must be 11, so that header plus value fill the array.
        if ((tagSize + 5) != DATALEN) {
        	throw new ParsingException("DATASIZE_MISMATCH");
        }
		
		// The masks turn the signed bytes and shorts into unsigned values, e.g. byte 0xFF gives
		// 255, not -1.
		typeOfTachographCardId = 0xFF & bb.get();
		cardStructureVersion = 0xFFFF & bb.getShort();
		noOfEventsPerType = 0xFF & bb.get();
		noOfFaultsPerType = 0xFF & bb.get();
		activityStructureLength = 0xFFFF & bb.getShort();
		noOfCardVehicleRecords = 0xFFFF & bb.getShort();
		noOfCardPlaceRecords = 0xFF & bb.get();
		noOfCalibrationRecords = 0xFF & bb.get();

		// With start 0 this returns 16, the end of the array.
		return bb.position();
	}

	/**
	 * @return the noOfEventsPerType
	 */
	public int getNoOfEventsPerType() {
		return noOfEventsPerType;
	}

	/**
	 * @return the noOfFaultsPerType
	 */
	public int getNoOfFaultsPerType() {
		return noOfFaultsPerType;
	}

	/**
	 * @return the activityStructureLength
	 */
	public int getActivityStructureLength() {
		return activityStructureLength;
	}

	/**
	 * @return the noOfCardVehicleRecords
	 */
	public int getNoOfCardVehicleRecords() {
		return noOfCardVehicleRecords;
	}

	/**
	 * @return the noOfCardPlaceRecords
	 */
	public int getNoOfCardPlaceRecords() {
		return noOfCardPlaceRecords;
	}

	/**
	 * @return the noOfCalibrationRecords
	 */
	public int getNoOfCalibrationRecords() {
		return noOfCalibrationRecords;
	}

	/**
	 * There are always two specific condition records
	 * @return the noOfSpecificContitionRecords
	 */
	public int getNoOfSpecificContitionRecords() {
		return 2;
	}

}
