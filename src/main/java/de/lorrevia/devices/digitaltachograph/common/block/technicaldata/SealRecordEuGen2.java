/*
 * Reads one seal record from a ByteBuffer: an unsigned equipment-type byte, then a 10-byte ASCII
 * identifier with surrounding whitespace trimmed. Together these advance the buffer by 11 bytes.
 */
package de.lorrevia.devices.digitaltachograph.common.block.technicaldata;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.StringHelper;

import java.nio.ByteBuffer;

public class SealRecordEuGen2 
{
  protected int equipmentType = 0x00;
  protected String extendedSealIdentifier = "";

  /**
   * 
   * @param bb ByteBuffer
   * @return SealRecordEuGen2
   * @throws ParsingException
   */
  public static SealRecordEuGen2 create(final ByteBuffer bb) 
    throws ParsingException
  {
    SealRecordEuGen2 ret = new SealRecordEuGen2();
    
    // Masked with 0xFF so the value reads as 0-255 rather than negative.
    ret.equipmentType = bb.get() & 0xFF;
    ret.extendedSealIdentifier = StringHelper.getASCIIString(bb, 10).trim();

    return ret;
  }


  /**
   * @return the equipmentType
   */
  public int getEquipmentType()
  {
    return equipmentType;
  }
  
  /**
   * @return the extendedSealIdentifier
   */
  public String getExtendedSealIdentifier()
  {
    return extendedSealIdentifier;
  }
}
