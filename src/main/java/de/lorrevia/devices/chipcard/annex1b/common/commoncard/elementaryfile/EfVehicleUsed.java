/*
 * Parses a driver-card file with identifier 0x0505 into a ring of vehicle records and groups their
 * first-use times by month. getInstance picks this class or the generation 2 subclass, then
 * setMultiplier fixes the record count and the exact array size parseData demands. parseData reads
 * a 7-byte big-endian header through a ByteBuffer and then one record per slot through
 * getVehicleRecord, the hook the subclass overrides for its record format.
 */
package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.datarecords.CardVehicleRecord;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.interfaces.CardVehicleRecordIf;
import de.lorrevia.devices.chipcard.annex1b.interfaces.GenerationType;
import de.lorrevia.devices.chipcard.common.EfCommon;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * This class represents the driver card elementary file of the vehicles the
 * driver has used. Each record takes 31 bytes.
 */
public class EfVehicleUsed extends EfCommon {
	
	/**
	 * Equals 7 + 31 × 4, the size for four records.
	 */
	private static final int DATALEN_MIN = 131;
	private static final int EF_ID = 0x0505;	
	
	protected int datalen = DATALEN_MIN;
	protected int multiplier = 0;
	protected CardVehicleRecordIf[] cardVehicleRecords;
	/**
	 * Slot index of the newest record, read as an unsigned 16-bit value.
	 */
	protected int newestRecord;

	
    public EfVehicleUsed() {
    	datalen = DATALEN_MIN;
	}
    
	public static final EfVehicleUsed getInstance(GenerationType generation,int multiplier) {
		EfVehicleUsed elementaryFile = (generation == GenerationType.GEN1 ? new EfVehicleUsed() : new EfVehicleUsedEuGen2());
		elementaryFile.setMultiplier(multiplier);
		return elementaryFile;
	}

    @Override
    public int parseData(byte[] data, int start) throws ParsingException{
        // The array must be exactly datalen bytes, whatever start is.
        if(data == null || data.length != datalen)
            throw new ParsingException("DATASIZE_MISMATCH");

        ByteBuffer bb = ByteBuffer.wrap(data);
        bb.position(start);
        bb.mark();
        int fid = bb.getShort();
        if(fid != EF_ID)
            throw new ParsingException("WRONG_FID_TREP_FOR_EF_APPLICATION_IDENTIFICATION");
       // Skips the third header byte.
       bb.get();
        int len = bb.getShort();
        // The length field excludes the 2-byte identifier, the skipped byte and itself.
        if(len + 5!= datalen)
            throw new ParsingException("DATASIZE_MISMATCH");

        newestRecord = 0xffff & bb.getShort();

        cardVehicleRecords = new CardVehicleRecordIf[multiplier];
        for(int i = 0; i < multiplier; i++){
            // Records are stored newest first, walking backwards and wrapping: with 4 slots and
            // newestRecord 1 they land in slots 1, 0, 3, 2.
            int pos = newestRecord - i;
            if(pos < 0)
            	pos += multiplier;
            cardVehicleRecords[pos] = getVehicleRecord(bb);
        }
        return bb.position();
    }

    protected CardVehicleRecordIf getVehicleRecord(ByteBuffer bb) throws ParsingException{
    	return CardVehicleRecord.create(bb);    	
    }

    
	protected void setMultiplier(int multiplier) {
		this.multiplier = multiplier;
		// 7 header bytes plus 31 per record; the generation 2 subclass uses 48.
		datalen = 7 + 31*multiplier;
	}
	
	public CardVehicleRecordIf[] getCardVehicleRecords() {
        return cardVehicleRecords;    
    }   

     /**
      * Returns the distinct first-use instants inside the given UTC month.
      */
     public Collection<Calendar> getActivityDatesByMonthGroup(Calendar month) {
      Collection<Calendar> retVal = new TreeSet<Calendar>();
      
      long calStartValue = 0;
      long calEndValue = Long.MAX_VALUE;
      
      Calendar cal = new GregorianCalendar();
      cal.setTimeZone(TimeZone.getTimeZone("UTC"));
      cal.setTimeInMillis(month.getTimeInMillis());
      // Moves to 00:00:00 on the first of the month.
      cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1, 0, 0, 0);
      cal.set(Calendar.MILLISECOND, 0);
      calStartValue = cal.getTime().getTime();
      cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
      // up to the last millisecond of the last day
      calEndValue = cal.getTime().getTime() + 86399999L;
            
      for (int i = 0; i < cardVehicleRecords.length; i++)
      {
        // Seconds to milliseconds; instants are kept as they are, so two records share an entry
        // only if their times match exactly.
        long timeReal = cardVehicleRecords[i].getVehicleFirstUse() * 1000;        
        if(timeReal >= calStartValue && timeReal <= calEndValue)
        {
          cal = new GregorianCalendar();
          cal.setTimeZone(TimeZone.getTimeZone("UTC"));
          cal.setTimeInMillis(timeReal);
          retVal.add(cal);
        }
      }
          
      return retVal;
  }

  /**
   * Returns one calendar per year and zero-based month among the first-use times, sorted
   * ascending; a later record in the same month replaces the stored one.
   */
  public Collection<Calendar> getActivitiyMonthGroups()
  {
    Hashtable<String, Calendar> monthGroups = new Hashtable<String, Calendar>();
    

    for (int i = 0; i < cardVehicleRecords.length; i++)
    {
      long timeReal = cardVehicleRecords[i].getVehicleFirstUse() * 1000;
      Calendar cal = new GregorianCalendar();
      cal.setTimeZone(TimeZone.getTimeZone("UTC"));
      cal.setTimeInMillis(timeReal);
      // The stored calendar keeps the record's time of day on the month's last day; a first-use
      // time of 0 still forms a group.
      cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
          
      monthGroups.put(Integer.toString(cal.get(Calendar.YEAR)) + "/" + cal.get(Calendar.MONTH), cal);
    }
    Collection<Calendar> retVal = new TreeSet<Calendar>();
    retVal.addAll(monthGroups.values());
    return retVal;
  }   
}
