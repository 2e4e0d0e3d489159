/*
 * Holds one vehicle-unit speed record read from 64 bytes: an unsigned 32-bit begin time in seconds
 * and 60 per-second speeds. Ordering by begin time lets DetailedSpeedBlock keep records sorted in
 * a TreeSet.
 */
package de.lorrevia.devices.digitaltachograph.common.block.detailedspeed.datablocks;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.detailedspeed.interfaces.VuDetailedSpeedBlockIf;

public class VuDetailedSpeedBlock
    implements
      Comparable<VuDetailedSpeedBlock>,
      VuDetailedSpeedBlockIf
{
  
  // VuName | Size | Unit
  // VuSpeedBlockBeginDate | 4 | TimeReal, unsigned 32 bit integer
  // VuSpeedsPerSecond | 60 | km/h
  
  protected long speedBlockBeginDate = 0;
  protected int[] speedsPerSecond = new int[60];
  
  public VuDetailedSpeedBlock()
  {
    for (int i = 0; i < 60; i++)
    {
      speedsPerSecond[i] = 0;
    }
  }
  
  public int parseData(final byte[] data, final int start) throws ParsingException
  {
    // Requires 64 bytes from start and returns the index after the record.
    if((data == null) || (data.length < (start+64)))
      throw new ParsingException("DATASIZE_MISMATCH");
    
    // Read as a long so that values above 2^31 stay positive.
    this.speedBlockBeginDate = Convert.convertUnsignedByteArrayToLong(data, start, 4);
    
    for (int i = 0; i < 60; i++)
    {
        this.speedsPerSecond[i] = Convert.convertUnsignedByteToInt(data[start + 4 + i]);
    }
    return (start + 64);
  }
  
  /**
   * @return the speedBlockBeginDate
   */
  @Override
  public long getSpeedBlockBeginDate()
  {
    return speedBlockBeginDate;
  }

  /**
   * @param speedBlockBeginDate the speedBlockBeginDate to set
   */
  public void setSpeedBlockBeginDate(long speedBlockBeginDate)
  {
    this.speedBlockBeginDate = speedBlockBeginDate;
  }

  /**
   * @return the speedsPerSecond
   */
  @Override
  public int[] getSpeedsPerSecond()
  {
    // Returns the stored array itself, so changes made by the caller change this record.
    return speedsPerSecond;
  }

  /**
   * @param speedsPerSecond the speedsPerSecond to set
   */
  public void setSpeedsPerSecond(int[] speedsPerSecond)
  {
    // getSpeedStepsString reads 60 entries, so an array shorter than that makes it throw
    // ArrayIndexOutOfBoundsException.
    this.speedsPerSecond = speedsPerSecond;
  }

  @Override
  public String getSpeedStepsString()
  {
    // Produces 60 values joined by semicolons with no trailing one, e.g. "0;12;...;45".
    String retVal = "";
    String sepSign = ";";
    for(int i = 0;i < 60;i++) 
    {
      if (i == (60 - 1))
        sepSign = "";
      retVal += Integer.toString(this.speedsPerSecond[i]) + sepSign;
    }
    
    return retVal;
  }
  /**
   * Compares two objects
   */
  
  @Override
  public int compareTo(final VuDetailedSpeedBlock vuDetailedSpeedBlock)
  {
    // Only begin times are compared, so two records with the same begin time are equal and a
    // TreeSet keeps just the first.
    int retVal = 0;
    
    if (this.speedBlockBeginDate < vuDetailedSpeedBlock.speedBlockBeginDate)
    {
     retVal = -1;
    }
    else if (this.speedBlockBeginDate > vuDetailedSpeedBlock.speedBlockBeginDate)
    {
      retVal = 1;
    }
    else
    {
      retVal = 0;     
    }
    return retVal;
  }  
}
