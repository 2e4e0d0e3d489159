/*
 * Holds one paired motion sensor's extended serial number, approval number and pairing date. The
 * static create method reads these three fields in that order from the buffer's current position
 * and advances the buffer past them. The constructor gives empty defaults to any instance that is
 * never filled.
 */
package de.lorrevia.devices.digitaltachograph.common.block.technicaldata;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.ExtendedSerialNumber;
import de.lorrevia.devices.digitaltachograph.common.block.common.StringHelper;

import java.nio.ByteBuffer;

public class SensorPairedRecord
{
  /*
   * Fields
   */
  protected ExtendedSerialNumber sensorSerialNumber;
  protected String               sensorApprovalNumber;
  protected long                 sensorPairingDate;

  public SensorPairedRecord()
  {
    sensorSerialNumber   = new ExtendedSerialNumber();
    sensorApprovalNumber = "";
    sensorPairingDate    = 0;
  }

  /**
   * Retrieve a SensorPairedRecord from an incoming ByteBuffer.
   *
   * @param bb  ByteBuffer with data
   * 
   * @return    SensorPairedRecord created
   * 
   * @throws ParsingException
   */

  public static SensorPairedRecord create(ByteBuffer bb) throws ParsingException
  {
    SensorPairedRecord ret  = new SensorPairedRecord();

    // Each read advances the shared buffer, so this order must match the byte layout.
    ret.sensorSerialNumber   = ExtendedSerialNumber.create(bb);
    ret.sensorApprovalNumber = StringHelper.getASCIIString(bb, 8).trim();
    // Masking keeps the 4 bytes unsigned: bytes FF FF FF FF give getInt() = -1, which is stored as
    // 4294967295.
    ret.sensorPairingDate    = (bb.getInt() & 0xFFFFFFFFL);
    
    return ret;
  }

  /*
   * Getters
   */
  
  public ExtendedSerialNumber getSensorSerialNumber()
  {
    return sensorSerialNumber;
  }

  public String getSensorApprovalNumber()
  {
    return sensorApprovalNumber;
  }

  public long getSensorPairingDate()
  {
    return sensorPairingDate;
  }
  
}
