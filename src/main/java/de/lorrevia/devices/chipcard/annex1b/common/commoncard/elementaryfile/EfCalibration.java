/*
 * Reads a fixed-size calibration file into an array of records and serves them by number, as a
 * filtered array, or through a cursor-based list iterator. getInstance picks this class or its
 * second-generation subclass and sets the record count before parseData. That count fixes both the
 * exact byte length accepted and the array size. parseData stores the total counter and the
 * newest-record pointer from the header, and the lookup and counting methods combine these with
 * the array length.
 */
package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.interfaces.GenerationType;
import de.lorrevia.devices.chipcard.annex1b.workshop.elementaryfile.efrecords.CalibrationRecord;
import de.lorrevia.devices.chipcard.common.EfCommon;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Logger;

/**
 * EF calibration (FID 050Ah).
 * Holds the calibration records, stored on the card in a cyclic buffer.
 */

public class EfCalibration  extends EfCommon implements ListIterator<CalibrationRecord> {

	private static final String CLASSNAME = EfCalibration.class.getName();
	
	private Logger logger = Logger.getLogger(CLASSNAME);
	
	
	/**
	 * Matches 88 records: 8 + 105 × 88 = 9248.
	 */
	private static final int DATALEN_MIN = 9248;
	
	protected static final int EF_ID = 0x50a;
	
	protected int datalen = DATALEN_MIN;
	
	protected int calibrationTotalnumber = 0;
	
	/**
	 * Slot that receives the first record read; parseData needs it below
	 * maxNumberOfStoredCalibrations, or filling the array goes out of bounds.
	 */
	protected int calibrationPointerNewestRecord = 0;
	
	protected CalibrationRecord[] calibrationRecords = new CalibrationRecord[0];
	
	protected int maxNumberOfStoredCalibrations = 0;

	/**
	 * Cursor shared by all iterator methods; parseData does not reset it.
	 */
	protected int calibrationRecordIndex = 0;
	
	
	public static final EfCalibration getInstance(GenerationType generation, int numberofcalibrations)
	{
		EfCalibration efCalibration;
		// Only GEN1 gets this class; every other value, including null, gets the second-generation
		// subclass.
		if(generation == GenerationType.GEN1) {
			efCalibration = new EfCalibration(); 
		}else{
			efCalibration = new EfCalibrationEuGen2();
		}
		
		// An object that skips this call still expects its minimum length but reads no records,
		// since the count stays 0.
		efCalibration.setNumberOfCalibrations(numberofcalibrations);
		return efCalibration;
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
		
		// Skips the one byte between the file id and the length field.
		bb.get();
		
		int len = bb.getShort();
		// The length field covers everything after the 5-byte header, so it must be datalen - 5,
		// e.g. 9243 for 88 records.
		if((len + 5) != datalen){
			
			throw new ParsingException("DATASIZE_MISMATCH");
		}

		calibrationTotalnumber = 0xffff & bb.getShort();
		
		// A single unsigned byte, so the pointer ranges from 0 to 255.
		calibrationPointerNewestRecord = 0xff & bb.get();
		
		calibrationRecords = new CalibrationRecord[maxNumberOfStoredCalibrations];
		
		// Fill the records in the array, using the least newest record value as starting point.
		
        for(int i = 0; i < maxNumberOfStoredCalibrations; ++i) {
            // Records are placed downward from the pointer and wrap past slot 0; with 4 slots and
            // pointer 1 they land in slots 1, 0, 3, 2 in file order.
            int pos = calibrationPointerNewestRecord - i;
            if( pos<0 )
            {
                pos+=maxNumberOfStoredCalibrations;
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
	protected CalibrationRecord getCalibrationRecord(ByteBuffer bb) throws ParsingException {
		return CalibrationRecord.create(bb);
	}
	
	/**
	 * <p>Sets the number of calibrationrecords.
	 * Use when instantiating with <code>{@link #getInstance(GenerationType, int)}</code>
	 * instead of constructor.
	 * @param numberofcalibrations
	 */
	protected void setNumberOfCalibrations(int numberofcalibrations) {
		maxNumberOfStoredCalibrations = numberofcalibrations; 
		// Header of 8 bytes (2 id, 1 skipped, 2 length, 2 total, 1 pointer) plus 105 bytes per
		// record.
		datalen = 8+105*numberofcalibrations;
	}
	
	public int getCalibrationPointerNewestRecord(){
		return calibrationPointerNewestRecord;
	}
	
	public int getCalibrationTotalnumber(){
		return calibrationTotalnumber;
	}
	
	public CalibrationRecord[] getCalibration(){
		List<CalibrationRecord> tempCalibrationRecords = new ArrayList<CalibrationRecord>();
		for (int i = 0; i < calibrationRecords.length; i++) {
			// Slots whose next calibration date is 0 are left out, keeping array order; before any
			// parse the array is empty, and so is the result.
			if(calibrationRecords[i].getNextCalibrationDate().longValue() != 0L) tempCalibrationRecords.add(calibrationRecords[i]);
		}
		return tempCalibrationRecords.toArray(new CalibrationRecord[0]);
	}
	
	public int getNumberOfStoredCalibrations(){
		// Smaller of the total counter and the capacity: a total of 120 with 88 slots gives 88, a
		// total of 5 gives 5.
		return calibrationTotalnumber<maxNumberOfStoredCalibrations?calibrationTotalnumber:maxNumberOfStoredCalibrations;
	}
	
	public int getNumberOfCalibrations(){
		return maxNumberOfStoredCalibrations;
	}
	
	private void sortCalibrations(ArrayList<CalibrationRecord> tempCalRecords){
		// Order the records, on import new ones will come first,
		// after that the older
		calibrationRecords = new CalibrationRecord[tempCalRecords.size()];

		int oldestCalibration;
		oldestCalibration = calibrationPointerNewestRecord<maxNumberOfStoredCalibrations?calibrationPointerNewestRecord + 1:0;
		
		if(calibrationTotalnumber <= tempCalRecords.size()){
			for (int i = 0; i < calibrationRecords.length; i++) {
				calibrationRecords[i] = tempCalRecords.get(i);
				calibrationRecords[i].setCalibrationNumber(i+1);
			}
		}else{
			int noOfCalibration = calibrationTotalnumber-maxNumberOfStoredCalibrations+1;
			for (int i = oldestCalibration; i < calibrationRecords.length; i++) {
				calibrationRecords[i-oldestCalibration] = tempCalRecords.get(i);
				calibrationRecords[i-oldestCalibration].setCalibrationNumber(noOfCalibration++);
			}
			int offset = calibrationRecords.length-oldestCalibration;
			for (int i = 0; i < oldestCalibration; i++) {
				calibrationRecords[i+offset] = tempCalRecords.get(i);
				calibrationRecords[i+offset].setCalibrationNumber(noOfCalibration++);
			}
		}
	}
	
	public CalibrationRecord getCalibration(int calibrationnumber){
		// With total 100 and 88 slots, numbers 13 to 100 are mapped, 100 to index 0 and 13 to
		// index 87; any other number is used directly as the index, and one past the array throws
		// ArrayIndexOutOfBoundsException.
		int index = 0;
		// Consider, that the records are stored in a circle buffer
		// and that the total-value is only rising
		// so don't take it as the index: slot 0 holds the newest, number calibrationTotalnumber
		if(calibrationnumber<=calibrationTotalnumber && calibrationnumber>calibrationTotalnumber-calibrationRecords.length)
		{
			index = calibrationTotalnumber-calibrationnumber;
		}else index = calibrationnumber;
			System.out.println("CalibrationRecord index: "+Integer.toString(index));
			System.out.println("calibrationRecords.length: "+calibrationRecords.length);
			System.out.println("calibrationTotalnumber: "+calibrationTotalnumber);
			System.out.println("calibrationPointerNewestRecord: "+this.calibrationPointerNewestRecord);
			System.out.println("calibrationnumber: "+calibrationnumber);
			System.out.println("maxCalibrations"+this.maxNumberOfStoredCalibrations);
			System.out.println("calibrationRecordIndex"+this.calibrationRecordIndex);
			System.out.println("numberOfCalibrations"+this.maxNumberOfStoredCalibrations);
		
		return calibrationRecords[index];
	}

	public int getCalibrationRecordIndex() {
		return calibrationRecordIndex;
	}

	@Override
	public boolean hasNext() {
		boolean retVal = false;
		if(calibrationRecordIndex >= calibrationRecords.length) {
			retVal = false;
		}else{
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Past the end this returns null rather than throwing, and the cursor stays at the array
	 * length.
	 */
	@Override
	public CalibrationRecord next() {
		CalibrationRecord obj = null;
		if(calibrationRecordIndex < calibrationRecords.length) {
			obj = calibrationRecords[calibrationRecordIndex++];
		}
		return obj;
	}

	/**
	 * remove, set and add all throw RuntimeException, so the records cannot be changed through the
	 * iterator.
	 */
	@Override
	public void remove() {
		throw new RuntimeException("Not implemented!");
	}
	
	public void setLatestCalibration(){
        this.calibrationRecordIndex = 0;     
    }
    
    public void setOldestCalibration(){
        // Puts the cursor on the last slot, so next() returns that slot once and previous() steps
        // back from it.
        this.calibrationRecordIndex = this.calibrationRecords.length - 1;
        
    }
	
	@Override
	public boolean hasPrevious() {
		boolean retVal = false;
		if(calibrationRecordIndex == 0) {
			retVal = false;
		}else{
			retVal = true;
		}
		return retVal;
	}

	@Override
	public CalibrationRecord previous() {
		// Moves the cursor back first, so the record returned is the one before the old cursor; at
		// 0, previousIndex throws.
		calibrationRecordIndex = this.previousIndex();
		return calibrationRecords[calibrationRecordIndex];
	}

	@Override
	public int nextIndex() {
		if(calibrationRecordIndex > calibrationRecords.length) throw new RuntimeException("INDEX > ARRAYINDEX");
		return calibrationRecordIndex;
	}

	@Override
	public int previousIndex() {
		if(calibrationRecordIndex == 0) throw new RuntimeException("INDEX < 0");
		return calibrationRecordIndex - 1;
	}

	@Override
	public void set(CalibrationRecord object) {
		throw new RuntimeException("Not implemented!");
	}

	@Override
	public void add(CalibrationRecord object) {
		throw new RuntimeException("Not implemented!");
	}
	
}
