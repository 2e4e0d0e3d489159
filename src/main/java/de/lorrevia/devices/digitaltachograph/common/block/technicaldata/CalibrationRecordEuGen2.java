/*
 * Reads a calibration record from a ByteBuffer field by field, in the same order as
 * CalibrationRecord.create, then reads five seal records through SealRecordEuGen2.create. Every
 * read advances the buffer position, so the caller positions the buffer at the record start and
 * finds it just past the last seal afterwards. A buffer that runs short raises
 * BufferUnderflowException from ByteBuffer.
 */
package de.lorrevia.devices.digitaltachograph.common.block.technicaldata;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.OdometerShort;
import de.lorrevia.devices.digitaltachograph.common.block.common.StringHelper;

import java.nio.ByteBuffer;

public class CalibrationRecordEuGen2 extends CalibrationRecord
{
  /**
   * Redeclared here because the parent's length constants are private.
   */
  private static final int LENGTH_NAME = 35;
  private static final int LENGTH_DRIVER_FULL_CARD_NUMBER = 16;
  private static final int LENGTH_VIN = 17;
  private static final int LENGTH_VRN = 13;
  private static final int LENGTH_TYRE_SIZE = 15;
  /**
   * Five slots, filled by create; an instance built with the constructor alone holds five nulls.
   */
  protected SealRecordEuGen2[] sealRecords = new SealRecordEuGen2[5];

  /**
   * 
   * @param bb ByteBuffer
   * @return CalibrationRecordEuGen2
   * @throws ParsingException
   */
  public static CalibrationRecordEuGen2 create(final ByteBuffer bb)
    throws ParsingException
  {
    CalibrationRecordEuGen2 ret = new CalibrationRecordEuGen2();

    ret.calibrationPurpose = bb.get() & 0xFF;
    ret.workshopNameCodepage = bb.get() & 0xFF;
    ret.workshopName = StringHelper.getISO8859String(bb, LENGTH_NAME,
        (byte) ret.workshopNameCodepage).trim();
    ret.workshopAddresCodepage = bb.get() & 0xFF;
    ret.workshopAddres = StringHelper.getISO8859String(bb, LENGTH_NAME,
        (byte) ret.workshopAddresCodepage).trim();
    ret.cardType = bb.get() & 0xFF;

    ;
    ret.cardIssuingMemberstate = bb.get() & 0xFF;
    ret.fullCardNumber = StringHelper.getASCIIString(bb,
        LENGTH_DRIVER_FULL_CARD_NUMBER);
    // Splits the 16-character card number into a 14-character identification plus the replacement
    // and renewal characters at indexes 14 and 15. A shorter string would throw
    // StringIndexOutOfBoundsException.
    ret.driverIdentification = ret.fullCardNumber.substring(0, 14);
    ret.cardReplacementIndex = ret.fullCardNumber.charAt(14);
    ret.cardRenewalIndex = ret.fullCardNumber.charAt(15);
    // Unsigned 32-bit value times 1000. The largest input, 4294967295, gives 4294967295000, which
    // fits in a long.
    ret.workshopCardExpiryDate = (bb.getInt() & 0xFFFFFFFFL) * 1000;
    ret.vin = StringHelper.getASCIIString(bb, LENGTH_VIN).trim();
    ret.vrnNation = bb.get() & 0xFF;
    ret.vrnCodepage = bb.get();
    ret.vrn = StringHelper.getISO8859String(bb, LENGTH_VRN, ret.vrnCodepage)
      .trim();
    ret.w = bb.getShort() & 0xFFFF;
    ret.k = bb.getShort() & 0xFFFF;
    ret.l = bb.getShort() & 0xFFFF;
    ret.tyreSize = StringHelper.getASCIIString(bb, LENGTH_TYRE_SIZE).trim();
    ret.authorisedSpeed = bb.get() & 0xFF;
    ret.oldOdometer = OdometerShort.parseData(bb);
    ret.newOdometer = OdometerShort.parseData(bb);
    ret.oldTimeValue = (bb.getInt() & 0xFFFFFFFFL) * 1000;
    ret.newTimeValue = (bb.getInt() & 0xFFFFFFFFL) * 1000;
    ret.nextCalibrationDate = (bb.getInt() & 0xFFFFFFFFL) * 1000;

    // Each seal takes 11 bytes, so this loop consumes 55 bytes.
    for (int i = 0; i < 5; i++)
    {
      ret.sealRecords[i] = SealRecordEuGen2.create(bb);
    }

    return ret;
  }

  /**
   * @return the sealRecords
   */
  public SealRecordEuGen2[] getSealRecords()
  {
    return sealRecords;
  }

}
