/*
 * Parses a vehicle-unit detailed speed block from a byte array and answers time-based queries over
 * the records it finds. parseData walks a state machine in a fixed order: SID byte, TREP byte,
 * two-byte record count, that many 64-byte speed records, then the signature. Before each step it
 * checks the step's length against the per-state table chosen in the constructor, and at the end
 * it keeps the raw bytes in blockData. The parsed records live in a TreeSet ordered by begin time,
 * and every query reads them in ascending order. getDayGroups and getHourGroups bucket those begin
 * times by UTC day or hour, and getHourGroups first narrows to one day through
 * getDetailedSpeedBlockByDate.
 */
package de.lorrevia.devices.digitaltachograph.common.block.detailedspeed;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.CommonBlockData;
import de.lorrevia.devices.digitaltachograph.common.block.detailedspeed.datablocks.VuDetailedSpeedBlock;

import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.TreeSet;

public class DetailedSpeedBlock extends CommonBlockData
{
  
  /**
   * Byte lengths indexed by the ID_ state constants; the speed-record entry is per record (4-byte
   * begin time plus 60 speeds), and the two tables differ only in signature length, 128 versus
   * 102.
   */
  private static final int [] dataLen_EU  = {1,1,2,64,128,0};
  private static final int [] dataLen_RUS = {1,1,2,64,102,0};
  private int [] dataLen;
  
  /**
   * These IDs both select the parseData switch case and index dataLen, so their values must stay 0
   * to 5 in this order.
   */
  private static final int ID_SID = 0;
  private static final int ID_TREP = 1;
  private static final int ID_NO_OF_SPEED_BLOCKS = 2;
  private static final int ID_SPEED_BLOCKS = 3;
  private static final int ID_SIGNATURE = 4;
  private static final int ID_END = 5;
  
  /**
   * Compared with the whole array length, not with the bytes after start.
   */
  private static final int MIN_EXPECTED_DATASIZE = 130;
  
  private static final int SID = 118;
  private static final int TREP = 4;
  
  /**
   * Count as stated in the data, which can exceed the set's size when records share a begin time.
   */
  protected int noOfSpeedBlocks = 0;
  
  /**
   * Ordered by VuDetailedSpeedBlock.compareTo, so a record whose begin time is already present is
   * not added; parseData only adds, so records from an earlier parse of this object remain.
   */
  protected TreeSet<VuDetailedSpeedBlock> vuDetailedSpeedBlocks = new TreeSet<VuDetailedSpeedBlock>();
  
  /**
   * The chosen table only changes how many signature bytes the size check expects.
   */
  public DetailedSpeedBlock(final boolean isEUTacho) 
  {
    super(isEUTacho);
    if (isEUTacho) {
      dataLen = copyToDataLen(dataLen_EU);
    } else {
      dataLen = copyToDataLen(dataLen_RUS);
    }
  }
  
  /**
   * Returns the records in ascending begin-time order; an empty set gives an empty array.
   */
  public VuDetailedSpeedBlock[] getAllDetailedSpeedBlocks()
  {
    VuDetailedSpeedBlock[] retVal = new VuDetailedSpeedBlock[this.vuDetailedSpeedBlocks.size()];
    
    Iterator<VuDetailedSpeedBlock> it = this.vuDetailedSpeedBlocks.iterator();
    int i = 0;
    while(it.hasNext())
    {
      retVal[i] = it.next();
      i++;
    }
    return retVal;
  }
  
  // Todo: Move methods to selectable detailed speed blocks (EU, RUS)
  
  public Collection<Calendar> getDayGroups()
  {
    // Start with first entry in Saet 
    LinkedList<Calendar> retVal = new LinkedList<Calendar>();
    
    Iterator<VuDetailedSpeedBlock> it = this.vuDetailedSpeedBlocks.iterator();
    if (it.hasNext())
    {
      // Begin times are seconds, scaled to milliseconds for Calendar.
      long blockBeginDate = it.next().getSpeedBlockBeginDate()*1000L;
            
      // Set for next iterations
      long calEndValue = Long.MAX_VALUE;
      Calendar cal = new GregorianCalendar();
      cal.setTimeZone(TimeZone.getTimeZone("UTC"));
      cal.setTimeInMillis(blockBeginDate);
      // End of the first record's UTC day at 23:59:59; milliseconds stay 0 because the input is
      // whole seconds.
      cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
      calEndValue = cal.getTime().getTime();
      
      // First date must be set in any case
      Calendar firstDate = new GregorianCalendar();
      firstDate.setTimeZone(TimeZone.getTimeZone("UTC"));
      firstDate.setTimeInMillis(blockBeginDate);
      // Entries keep the exact begin time of each day's first record, not midnight.
      retVal.add(firstDate);

      while(it.hasNext()) 
      {
        blockBeginDate = it.next().getSpeedBlockBeginDate()*1000L;        

        // Records come in ascending order, so only a record past the current day's end opens a new
        // day; e.g. records at 01:00 and 05:00 of one day and 02:00 of the next give two entries,
        // at 01:00 and at the next day's 02:00, and days without records get none.
        if (blockBeginDate > calEndValue)
        {
          // Date is outside of current date, set next date
          cal = new GregorianCalendar();
          cal.setTimeZone(TimeZone.getTimeZone("UTC"));
          cal.setTimeInMillis(blockBeginDate);
          cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
          calEndValue = cal.getTime().getTime();
          
          // Clone current entry and add it to a new date entry in the list
          firstDate = new GregorianCalendar();
          firstDate.setTimeZone(TimeZone.getTimeZone("UTC"));
          firstDate.setTimeInMillis(blockBeginDate);
          retVal.add(firstDate);
        }
      }
    }
    
    
    return retVal;
  }

  /**
   * Bounds are in seconds, like getSpeedBlockBeginDate, and both are inclusive; the whole set is
   * scanned, matches keep ascending order, and startDate above endDate gives an empty result.
   */
  public Collection<VuDetailedSpeedBlock> getDetailedSpeedBlockByDate(final long startDate, final long endDate)
  {
    Collection<VuDetailedSpeedBlock> retVal = new LinkedList<VuDetailedSpeedBlock>();
    
    Iterator<VuDetailedSpeedBlock> it = this.vuDetailedSpeedBlocks.iterator();
    VuDetailedSpeedBlock vuDetailedSpeedBlock;
    long speedBlockBeginDate = 0;
    while(it.hasNext()) {
      vuDetailedSpeedBlock = it.next();
      speedBlockBeginDate = vuDetailedSpeedBlock.getSpeedBlockBeginDate();
      
      if ((speedBlockBeginDate >= startDate) && (speedBlockBeginDate <= endDate)) {
        retVal.add(vuDetailedSpeedBlock);
      }
    }
    return retVal;
  }
  
  /**
   * Takes a time in seconds and returns one Calendar per UTC hour of that day holding at least one
   * record, each set to the start of that hour.
   */
  public Collection<Calendar> getHourGroups(final long date)
  {
    // Start with first entry in Saet
    LinkedList<Calendar> retVal = new LinkedList<Calendar>();
    
    Calendar startDate = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    startDate.setTimeInMillis(date*1000L);
    Calendar endDate = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    endDate.setTimeInMillis(date*1000L);
    
    // Calculate complete day
    startDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    endDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
    
    // The day bounds go back to seconds for the filter; any time in a day yields 00:00:00 to
    // 23:59:59 of that UTC day.
    Iterator<VuDetailedSpeedBlock> it = this.getDetailedSpeedBlockByDate(startDate.getTime().getTime()/1000L, endDate.getTime().getTime()/1000L).iterator();
    if (it.hasNext()) {
      
      long blockBeginDate = it.next().getSpeedBlockBeginDate()*1000L;
      
      // Set for next iterations
      long calEndValue = Long.MAX_VALUE;
      Calendar cal = new GregorianCalendar();
      cal.setTimeZone(TimeZone.getTimeZone("UTC"));
      cal.setTimeInMillis(blockBeginDate);
      cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), 59, 59);
      calEndValue = cal.getTime().getTime();
      
      // First date must be set in any case
      Calendar firstDate = new GregorianCalendar();
      firstDate.setTimeZone(TimeZone.getTimeZone("UTC"));
      firstDate.setTimeInMillis(blockBeginDate);
      // Unlike day groups, each entry is truncated to hh:00:00, using cal's fields, which share
      // the record's date and hour.
      firstDate.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), 0, 0);
      retVal.add(firstDate);
      
      while(it.hasNext()) {
        blockBeginDate = it.next().getSpeedBlockBeginDate()*1000L; 
        
        // Example: records at 10:15, 10:40 and 12:05 give entries 10:00 and 12:00, since 10:40 is
        // not past 10:59:59.
        if (blockBeginDate > calEndValue)
        {
          // Date is outside of current date, set next date
          cal = new GregorianCalendar();
          cal.setTimeZone(TimeZone.getTimeZone("UTC"));
          cal.setTimeInMillis(blockBeginDate);
          cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), 59, 59);
          calEndValue = cal.getTime().getTime();
          
          // Clone current entry and add it to a new date entry in the list
          firstDate = new GregorianCalendar();
          firstDate.setTimeZone(TimeZone.getTimeZone("UTC"));
          firstDate.setTimeInMillis(blockBeginDate);
          firstDate.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), 0, 0);
          retVal.add(firstDate);
        }
      }
    }
    return retVal;
  }
  
  public int getNumberOfSpeedBlocks()
  {
    return this.noOfSpeedBlocks;
  }
  
  
  public int parseData(final byte[] data, final int start) throws ParsingException
  {
    // oldState remembers which state's length to step over after the switch, because the switch
    // has already moved state on.
    int state = ID_SID, oldState = ID_SID;
    int position = start;
    // Number of fields of the current length still to read; 1 except while speed records are read.
    int stateLoops = 1;
    dataParsed = false;
    VuDetailedSpeedBlock vuDetailedSpeedBlock;
    
    if((data == null) || (data.length < MIN_EXPECTED_DATASIZE))
      throw new ParsingException("DATASIZE_MISMATCH");
    
    // Read out the data
    while ((state != ID_END) && (position < data.length))
    {
      // save old state
      oldState = state;

      // During speed records this checks that all remaining records fit at once; e.g. 3 left at
      // position 20 need a data length of at least 212.
      if ( (position + stateLoops*dataLen[state]) > data.length)
      {
        throw new ParsingException("DATASIZE_MISMATCH");
      }
              
      switch (state)
      {
        case ID_SID:
          if (data[position] != SID)
          {
            throw new ParsingException("WRONG_SID_FOR_OVERVIEWBLOCK");
          }
          else
          {
            // Next state
            state = ID_TREP;
          }
          break;
        case ID_TREP:
          if (data[position] != TREP)
          {
            throw new ParsingException("WRONG_TREP_FOR_OVERVIEWBLOCK");
          }
          else
          {
            // Next state
            state = ID_NO_OF_SPEED_BLOCKS;
          }
          break;
        case ID_NO_OF_SPEED_BLOCKS:
          // Start with one: this is a do while loop
          stateLoops = Convert.convertUnsignedByteArrayToInt(data, position, 2);
          this.noOfSpeedBlocks = stateLoops;
          // Next state
          state = ID_SPEED_BLOCKS;
          
          break;
        case ID_SPEED_BLOCKS:
          // A zero count lands in the else branch on the first pass: oldState becomes ID_END so
          // position advances by 0, and the check below moves straight to the signature.
          if (stateLoops != 0)
          {
            vuDetailedSpeedBlock = new VuDetailedSpeedBlock();
            // Its return value is unused because position advances by dataLen below.
            vuDetailedSpeedBlock.parseData(data, position);
            this.vuDetailedSpeedBlocks.add(vuDetailedSpeedBlock);
            stateLoops--;
          }
          else
          {
            // There where no more loops to be read, override oldState and
            // continue
            oldState = ID_END;
          }
          if (stateLoops == 0)
          {
            // Next state, checked as one field
            stateLoops = 1;
            state = ID_SIGNATURE;
          }
          break;
        case ID_SIGNATURE:
          // Advances by the length storeSignature returns; oldState set to ID_END makes the shared
          // step below add 0.
          position += storeSignature(data,position,isEUTacho);
          // There is no next state
          oldState = ID_END;
          state = ID_END;
          break;
      }
      // Shared step of 1, 1, 2 or 64 bytes, depending on the state just handled.
      position += dataLen[oldState];
    }
    // Data that ends before the signature is incomplete.
    if (state != ID_END)
      throw new ParsingException("DATASIZE_MISMATCH");
    // Write rawData
    blockData = new byte[position-start];
    System.arraycopy(data,start,blockData,0,position - start);
    dataParsed = true;
    // Returns the absolute index after the block, not its length.
    return position;
  }
}
