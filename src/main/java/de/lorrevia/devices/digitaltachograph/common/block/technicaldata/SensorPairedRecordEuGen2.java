/*
 * Reads the second-generation layout of a paired-sensor record into the inherited fields, in the
 * same order as the base create. The approval number here takes 16 bytes instead of 8, so the
 * buffer moves 8 bytes further for each record.
 */
package de.lorrevia.devices.digitaltachograph.common.block.technicaldata;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.ExtendedSerialNumber;
import de.lorrevia.devices.digitaltachograph.common.block.common.StringHelper;

import java.nio.ByteBuffer;

public class SensorPairedRecordEuGen2 extends SensorPairedRecord
{
  /**
   * Retrieve a SensorPairedRecord from an incoming ByteBuffer.
   *
   * @param bb  ByteBuffer with data
   * 
   * @return    SensorPairedRecordEuGen2 created
   * 
   * @throws ParsingException
   */

  public static SensorPairedRecordEuGen2 create(ByteBuffer bb) throws ParsingException
  {
    SensorPairedRecordEuGen2 ret  = new SensorPairedRecordEuGen2();

    ret.sensorSerialNumber   = ExtendedSerialNumber.create(bb);
    // trim removes leading and trailing spaces and control characters left over from padding the
    // fixed-width field.
    ret.sensorApprovalNumber = StringHelper.getASCIIString(bb, 16).trim();
    // Uses the same unsigned 32-bit widening as the base record.
    ret.sensorPairingDate    = (bb.getInt() & 0xFFFFFFFFL);
    
    return ret;
  }
}
