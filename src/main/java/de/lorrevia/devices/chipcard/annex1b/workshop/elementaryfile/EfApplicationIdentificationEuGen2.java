package de.lorrevia.devices.chipcard.annex1b.workshop.elementaryfile;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;

import java.nio.ByteBuffer;

/**
 * Elementary File Application Identification - EF = 0501
 * value length: 24 bytes
 */
public class EfApplicationIdentificationEuGen2 extends EfApplicationIdentification {

	/**
	 * 24 bytes = 5 header bytes + 19 value bytes (1+2+1+1+2+2+2+2+2+2+2).
	 */
	private static final int DATALEN = 24;

	protected int noOfGnssRecords = 0;
	protected int noOfSpecificContitionRecords = 0;
	protected int noOfCardVehicleUnitRecords = 0;

	/**
	 * parses the given data array and sets all field of this instance
	 * @param data
	 * @return length of parsed data (next start position for next parse)
	 * @throws ParsingException 
	 */
	@Override
	public int parseData(byte[] data, int start) throws ParsingException {
		if ((data == null) || (data.length != DATALEN)) {
			throw new ParsingException("DATASIZE_MISMATCH");
		}
		ByteBuffer bb = ByteBuffer.wrap(data);
		bb.position(start);
		bb.mark();

		int fid = bb.getShort();

		if (fid != EF_ID) {
			throw new ParsingException("WRONG_FID_TREP_FOR_EF_APPLICATION_IDENTIFICATION");
		}

		bb.get();

		int tagSize = bb.getShort();
		if ((tagSize + 5) != DATALEN) {
			throw new ParsingException("DATASIZE_MISMATCH");
		}

		typeOfTachographCardId = (0xFF & bb.get());
		cardStructureVersion = (0xFFFF & bb.getShort());
		noOfEventsPerType = (0xFF & bb.get());
		noOfFaultsPerType = (0xFF & bb.get());
		activityStructureLength = (0xFFFF & bb.getShort());
		noOfCardVehicleRecords = (0xFFFF & bb.getShort());
		// Place and calibration counts are two bytes here, but one byte in the GEN1 layout.
		noOfCardPlaceRecords = (0xFFFF & bb.getShort());
		noOfCalibrationRecords = (0xFFFF & bb.getShort());

		// Three counts follow that the GEN1 layout does not have.
		noOfGnssRecords = (0xFFFF & bb.getShort());
		noOfSpecificContitionRecords = (0xFFFF & bb.getShort());
		noOfCardVehicleUnitRecords = (0xFFFF & bb.getShort());


		return bb.position();
	}

	/**
	 * @return the noOfGnssRecords
	 */
	public int getNoOfGnssRecords() {
		return noOfGnssRecords;
	}

	/**
	 * @return the noOfSpecificContitionRecords
	 */
	@Override
	public int getNoOfSpecificContitionRecords() {
		// Replaces the fixed value of 2 used for GEN1 with the count read from the file.
		return noOfSpecificContitionRecords;
	}

	/**
	 * @return the noOfCardVehicleUnitRecords
	 */
	public int getNoOfCardVehicleUnitRecords() {
		return noOfCardVehicleUnitRecords;
	}


}
