package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.datarecords;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.interfaces.CardPlaceRecordIf;
import de.lorrevia.devices.digitaltachograph.common.block.common.OdometerShort;

import java.nio.ByteBuffer;

/**
 * Representation of card member CardPlaceRecord.
 *
 *
 */
public class CardPlaceRecords implements CardPlaceRecordIf {
  /** Length of the expected data length. */
  private static final int MIN_EXPECTED_DATASIZE = 10;

  protected long entryTime = 0;
  protected int entryTypeDailyWorkPeriod = 0;
  protected int dailyWorkPeriodCountry = 0;
  protected int dailyWorkPeriodRegion = 0;
  protected long vehicleOdometerValue = 0;

  /**
   * Parse byte-data and initialize an new object with the bytes.
   *
   * @param bb         The <code>ByteBuffer</code> containing the raw byte data (remaining bytes are used).
   * @return the parsed <code>CardPlaceRecord</code>.
   * @throws ParsingException If an error occurs during parsing.
   */
  public static CardPlaceRecords create(final ByteBuffer bb) throws ParsingException {
    // Needs 10 remaining bytes: 4 for the time, three single bytes, and the rest for the odometer.
    // Reads are relative, so bb's position moves past the record.
    if (bb == null || bb.remaining() < MIN_EXPECTED_DATASIZE) {
      throw new ParsingException("DATASIZE_MISMATCH");
    }

    final CardPlaceRecords ret = new CardPlaceRecords();
    // The mask keeps the 32-bit time unsigned: bytes FF FF FF FF give 4294967295, not -1.
    ret.entryTime = bb.getInt() & 0xffffffffL;
    // & 0xff turns byte 0x80 into 128 instead of -128.
    ret.entryTypeDailyWorkPeriod = bb.get() & 0xff;
    ret.dailyWorkPeriodCountry = bb.get() & 0xff;
    ret.dailyWorkPeriodRegion = bb.get() & 0xff;
    ret.vehicleOdometerValue = OdometerShort.parseData(bb);
    return ret;
  }

  @Override
  public long getEntryTime() {
    return entryTime;
  }

  @Override
  public int getEntryTypeDailyWorkPeriod() {
    return entryTypeDailyWorkPeriod;
  }

  @Override
  public int getDailyWorkPeriodCountry() {
    return dailyWorkPeriodCountry;
  }

  @Override
  public int getDailyWorkPeriodRegion() {
    return dailyWorkPeriodRegion;
  }

  @Override
  public long getVehicleOdometerValue() {
    return vehicleOdometerValue;
  }
}
