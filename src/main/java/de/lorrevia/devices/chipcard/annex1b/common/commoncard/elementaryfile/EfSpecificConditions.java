/*
 * Parses an elementary file with identifier 0x0522 into a fixed number of condition records and
 * answers date queries over their entry times. parseData runs a state machine: a 3-byte header
 * (2-byte identifier and a checksum flag byte), a 2-byte length, then either one 5-byte step per
 * record or, when the flag is 1, one jump over the body. The records array, fid and len are set
 * only by parseData, which must run before the getters and date queries. Date queries treat entry
 * times as seconds in UTC.
 */
package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.datarecords.CardSpecificConditionRecord;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.interfaces.CardSpecificRecordIf;
import de.lorrevia.devices.chipcard.common.EfCommon;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

public class EfSpecificConditions extends EfCommon {
	
	protected int fid = 0;
	protected int len = 0;
	private static final int DATALEN1 = 5;
	
	/**
	 * Expected total size: 56 records give 56 × 5 + 5 = 285, so the length field must read 280.
	 */
	private int DATALEN = DATALEN1;

	private static final int EF_ID = 0x0522;

	private static final int ID_DATA = 2;
	private static final int ID_END = 3;

	/**
	 * Advance per finished state: 3, 2, 5 per record, 0 at the end.
	 */
	private static final int[] datalen = { 3, 2, 5, 0 };

	

	protected CardSpecificRecordIf[] cardSpecificRecords;	
    protected int noOfRecords = 56;
	
	public EfSpecificConditions(int noOfRecords) {
		super();
	    this.noOfRecords = noOfRecords;
	    DATALEN = noOfRecords * DATALEN1 + DATALEN1;
	}
	
	public static final EfSpecificConditions getInstance(int noOfRecords) {
		return new EfSpecificConditions(noOfRecords);
	}

	public int getFid() {
		return fid;
	}

	public int getLen() {
		return len;
	}

	/*
	 * Laedt die Daten in die Variablen.
	 */	
	public int parseData(byte[] data, int parseposition) throws ParsingException {
		boolean error = false;
		if (data == null)
			throw new ParsingException("DATASIZE_MISMATCH");
		// Uses DATALEN from the constructor or from an earlier checksum parse on this object.
		if (data.length < DATALEN)
			throw new ParsingException("DATASIZE_MISMATCH");
		int state = 0;
		int oldstate = state;
		int position = parseposition;
		boolean checksum = false;
		int stateLoops = noOfRecords;
		// Recreated on each parse; slots stay null if the loop stops early or takes the checksum
		// path.
		cardSpecificRecords = new CardSpecificRecordIf[stateLoops];
		
		while ((state != ID_END) && (!error)) {
			oldstate = state;
			switch (state) {
			case 0 :
				fid = Convert.convertUnsignedByteArrayToInt(data, position, 2);
				if (fid != EF_ID)
					error = true;
				if (data[position + 2] == 1)
					checksum = true;
				state = 1;
				break;
			case 1 :
			case 254 :
				len = Convert.convertUnsignedByteArrayToInt(data, position, 2);
				// With the flag set the body must be 128 bytes, and DATALEN keeps this value for
				// later calls on this object.
				if (checksum)
					DATALEN = DATALEN1 + 128;
				if (len + DATALEN1 != DATALEN)
					error = true;
				if (checksum)
					state = 253; // "Checksum";
				else
					state = ID_DATA;
				break;
			// Jumps over the body in one step. oldstate ID_END selects datalen[ID_END] = 0, so the shared
			// advance below adds nothing more.
			case 253 : // "Checksum" :
				position = position + len;
				oldstate = ID_END;
				state = ID_END;
			    break;
			case ID_DATA : // "data" :
				if (stateLoops != 0) {
					// stateLoops counts down, so the first record fills index 0; the cursor then
					// moves by datalen[ID_DATA], not by the record's own parse result.
					cardSpecificRecords[noOfRecords - stateLoops] = new CardSpecificConditionRecord();
					((CardSpecificConditionRecord)cardSpecificRecords[noOfRecords - stateLoops]).parseData(data, position);
				    stateLoops--;
				} else {
					oldstate = ID_END;                              
				}
				if (stateLoops == 0)
				   state = ID_END;
				break;
			}
			// Uses oldstate, not state, so the advance matches the bytes the finished step read.
			// Example without checksum, 2 records, from position 0: 3, 5, 10, then 15 is returned.
			position = position + datalen[oldstate];
		}
		return position;
	}
    
    public CardSpecificRecordIf[] getCardSpecificRecords() {
        ArrayList<CardSpecificRecordIf> tempList = new ArrayList<CardSpecificRecordIf>();
        for (int i = 0; i < cardSpecificRecords.length; i++) {
            if (cardSpecificRecords[i] != null)
                tempList.add(cardSpecificRecords[i]);
        }
        CardSpecificRecordIf[] retVal = new CardSpecificRecordIf[tempList.size()];
        for (int i = 0; i < retVal.length; i++) {
            retVal[i] = tempList.get(i);
        }
        return retVal;
    }
    public CardSpecificRecordIf[] getCardSpecificRecords(long timeValue) {
        // Cuts timeValue to a whole-day window: for 90000 the remainder 3600 gives start 86400 and
        // end 172800, end exclusive. Entry times are compared in the same unit as timeValue.
        long startTime = timeValue - (timeValue % (24 * 60 * 60));
        long endTime = timeValue + (24 * 60 * 60) - (timeValue % (24 * 60 * 60));
        List<CardSpecificRecordIf> placeRecords = new ArrayList<CardSpecificRecordIf>();
        for (int i = 0; i < cardSpecificRecords.length; i++) {
            if (cardSpecificRecords[i] != null
                    && cardSpecificRecords[i].getEntryTime() >= startTime
                    && cardSpecificRecords[i].getEntryTime() < endTime) {
                placeRecords.add(cardSpecificRecords[i]);
            }
        }
        return placeRecords.toArray(new CardSpecificRecordIf[0]);
    }

	public Collection<Calendar> getActivityDatesByMonthGroup(Calendar month) {
        Collection<Calendar> retVal = new TreeSet<Calendar>();
        
      long calStartValue = 0;
      long calEndValue = Long.MAX_VALUE;
      
      Calendar cal = new GregorianCalendar();
      cal.setTimeZone(TimeZone.getTimeZone("UTC"));
      cal.setTimeInMillis(month.getTimeInMillis());
      // Only the day changes, so the window ends on the last day at the time of day that month
      // carried.
      cal.set(Calendar.DAY_OF_MONTH, 1);
      calStartValue = cal.getTime().getTime();
      cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
      calEndValue = cal.getTime().getTime();
            
      for (int i = 0; i < cardSpecificRecords.length; i++)
      {
        long timeReal = 0;
        if (cardSpecificRecords[i] != null)
            timeReal = cardSpecificRecords[i].getEntryTime() * 1000;
        if(timeReal >= calStartValue && timeReal <= calEndValue)
        {
          cal = new GregorianCalendar();
          cal.setTimeZone(TimeZone.getTimeZone("UTC"));
          // Cut to UTC midnight, so the TreeSet, ordering by instant, holds each day once.
          cal.setTimeInMillis(normalizeDate(timeReal, 86400000L));
          retVal.add(cal);
        }
      }
          
        return retVal;
    }
        
      public Collection<Calendar> getActivitiyMonthGroups()
      {
        Hashtable<String, Calendar> monthGroups = new Hashtable<String, Calendar>();
        for (int i = 0; i < cardSpecificRecords.length; i++)
        {
             long timeReal = 0;
             if (cardSpecificRecords[i] != null)
                    timeReal = cardSpecificRecords[i].getEntryTime() * 1000;
            if (timeReal != 0)
            {
              Calendar cal = new GregorianCalendar();
              cal.setTimeZone(TimeZone.getTimeZone("UTC"));
              cal.setTimeInMillis(normalizeDate(timeReal, 86400000L));
              cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
              // Key uses the zero-based Calendar month; a later record in the same month replaces
              // the stored calendar, which points at midnight of that month's last day.
              monthGroups.put(Integer.toString(cal.get(Calendar.YEAR)) + "/" + cal.get(Calendar.MONTH), cal);
            }
        }
        Collection<Calendar> retVal = new TreeSet<Calendar>();
        retVal.addAll(monthGroups.values());
        return retVal;
      } 
           
    /**
     * Rounds down to a multiple of offset: 90000000 with 86400000 gives 86400000.
     */
    private long normalizeDate(long timeValue, long offset)
    {
      return timeValue - (timeValue  % offset);
    }

}
