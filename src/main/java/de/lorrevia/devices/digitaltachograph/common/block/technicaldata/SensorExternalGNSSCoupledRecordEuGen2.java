/*
 * Reads a sensor pairing record from a ByteBuffer: an ExtendedSerialNumber parsed by its own
 * create, a 16-byte ASCII approval number kept untrimmed, and a 4-byte unsigned pairing date. Each
 * read advances the buffer.
 */
package de.lorrevia.devices.digitaltachograph.common.block.technicaldata;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.ExtendedSerialNumber;
import de.lorrevia.devices.digitaltachograph.common.block.common.StringHelper;

import java.nio.ByteBuffer;

public class SensorExternalGNSSCoupledRecordEuGen2
{
  /**
   * Non-null default until create replaces it with the parsed serial number.
   */
  protected ExtendedSerialNumber sensorSerialNumber = new ExtendedSerialNumber();
  protected String sensorApprovalNumber = "";
  protected long sensorPairingDate = 0x00;

  /**
   * 
   * @param bb ByteBuffer
   * @return SensorExternalGNSSCoupledRecordEuGen2
   * @throws ParsingException
   */
  public static SensorExternalGNSSCoupledRecordEuGen2 create(final ByteBuffer bb) 
    throws ParsingException
  {
    SensorExternalGNSSCoupledRecordEuGen2 ret = new SensorExternalGNSSCoupledRecordEuGen2();
    
    ret.sensorSerialNumber = ExtendedSerialNumber.create(bb);
    ret.sensorApprovalNumber = StringHelper.getASCIIString(bb, 16);
    // Masked into a long so values above 0x7FFFFFFF stay positive. Stored as read, without the
    // factor of 1000 applied to the calibration timestamps.
    ret.sensorPairingDate = bb.getInt() & 0xFFFFFFFFL;

    return ret;
  }

  /**
   * @return the sensorSerialNumber
   */
  public ExtendedSerialNumber getSensorSerialNumber()
  {
    return sensorSerialNumber;
  }
  
  
  /**
   * @return the sensorApprovalNumber
   */
  public String getSensorApprovalNumber()
  {
    return sensorApprovalNumber;
  }
  
  
  /**
   * @return the sensorPairingDate
   */
  public long getSensorPairingDate()
  {
    return sensorPairingDate;
  }
}
