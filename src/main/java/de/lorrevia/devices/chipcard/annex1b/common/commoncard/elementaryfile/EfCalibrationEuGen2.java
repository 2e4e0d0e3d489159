package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.datarecords.CardVehicleRecord;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.interfaces.CardVehicleRecordIf;
import de.lorrevia.devices.chipcard.annex1b.workshop.elementaryfile.efrecords.CalibrationRecord;
import de.lorrevia.devices.chipcard.annex1b.workshop.elementaryfile.efrecords.CalibrationRecordEuGen2;

import java.nio.ByteBuffer;

/**
 * Gen2 layout: a 2-byte newest-record pointer, 178-byte records, and records filled forwards from
 * the pointer.
 */
public class EfCalibrationEuGen2 extends EfCalibration {
	
/**
 * 9 + 178 * 88. This is used until setNumberOfCalibrations sets the real count.
 */
private static final int DATALEN_MIN = 15673;
	
	public EfCalibrationEuGen2()
	{
	    super();
	    // Replaces the Gen1 default so that parsing before the count is set expects the Gen2 size.
	    datalen = DATALEN_MIN;
	}
	
	protected CardVehicleRecordIf getCardPlaceRecord(ByteBuffer bb) throws ParsingException {
		return CardVehicleRecord.create(bb);
	}
	
	@Override
	public int parseData(byte[] data, int start) throws ParsingException {
		if( (data == null) || (data.length != datalen) ) {

			throw new ParsingException("DATASIZE_MISMATCH");
		}
			 

		ByteBuffer bb = ByteBuffer.wrap(data);
		bb.position(start);
		bb.mark();

		int fid = bb.getShort();
		if (fid != EF_ID){

			throw new ParsingException("WRONG_FID_TREP_FOR_EF_APPLICATION_IDENTIFICATION");
		}
		
		bb.get();
		
		// Masked to unsigned, because a 2-byte length above 32767 would otherwise go negative.
		int len = (0xffff & bb.getShort());
		if((len + 5) != datalen){
			
			throw new ParsingException("DATASIZE_MISMATCH");
		}

		calibrationTotalnumber = 0xffff & bb.getShort();
		
		// A two-byte pointer here, which makes the header one byte longer than Gen1.
		calibrationPointerNewestRecord = 0xffff & bb.getShort();
		
		calibrationRecords = new CalibrationRecord[maxNumberOfStoredCalibrations];
		
		// Fill the records in the array, using the least newest record value as starting point.
		
        for(int i = 0; i < maxNumberOfStoredCalibrations; ++i) {
            // Records go forwards from the pointer, wrapping at the end. For example, with 4 slots
            // and pointer 2, they fill slots 2, 3, 0, 1. The pointer must be below the slot count.
            int pos = i + calibrationPointerNewestRecord;
            if( pos>=maxNumberOfStoredCalibrations )
            {
                pos-=maxNumberOfStoredCalibrations;
            }
            calibrationRecords[pos] = getCalibrationRecord(bb);
        }
		
		
		return bb.position();
	}

	/**
	 * <p>Returns an object of <code>{@link CalibrationRecord}</code>.
	 * <p>Call in parseData(). Used to allow different records for different generations,
	 *  without duplication of code.
	 * @param bb
	 * @return 
	 * @throws ParsingException 
	 */
	@Override
	protected CalibrationRecord getCalibrationRecord(ByteBuffer bb) throws ParsingException{
		return CalibrationRecordEuGen2.create(bb);
	}
	
	/**
	 * <p>Sets the number of calibrationrecords.
	 * Use when instantiating with <code>{@link #getInstance(GenerationType, int)}</code>
	 * instead of constructor.
	 * @param numberofcalibrations
	 */
	@Override
	protected void setNumberOfCalibrations(int numberofcalibrations) {
		maxNumberOfStoredCalibrations = numberofcalibrations; 
		// 9 header bytes (2 FID, 1 skipped, 2 length, 2 total, 2 pointer) plus 178 per record. For
		// example, 88 records give 15673.
		datalen = 9 + 178*numberofcalibrations;
	}
	
}
