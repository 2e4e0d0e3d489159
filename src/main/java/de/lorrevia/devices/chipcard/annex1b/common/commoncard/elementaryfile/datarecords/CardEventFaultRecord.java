package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.datarecords;

import de.epsilon.tools.conversion.Convert;
import de.epsilon.tools.conversion.ISO8859;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.interfaces.CardEventFaultRecordIf;

/**
 * This class represents a EventFaultRecord.
 *
 *
 */
public class CardEventFaultRecord implements CardEventFaultRecordIf {
  /* Helfer fuer das Parsen der Daten */
  protected static final int ID_EVENT_FAULT_TYPE = 0;
  protected static final int ID_BEGIN_TIME = 1;
  protected static final int ID_END_TIME = 2;
  protected static final int ID_VEHICLE_REGISTRATION_NATION = 3;
  protected static final int ID_VEHICLE_REGISTRATION_NUMBER = 4;
  protected static final int ID_END = 5;

  /**
   * 1 + 4 + 4 + 1 + 14 = 24 bytes, the sum of dataLen.
   */
  protected static final int MIN_EXPECTED_DATASIZE = 24;

  /**
   * Byte length per state ID. The 14 registration bytes are one code-page byte followed by 13 text
   * bytes.
   */
  protected static final int[] dataLen = {
      1, 4, 4, 1, 14, 0
  };
  // Entspricht der EventFaultRecord-Struktur (BER der Karte)
  protected int eventFaultType = 0;
  protected long eventFaultBeginTime = 0;
  protected long eventFaultEndTime = 0;
  protected int vehicleRegistrationNation = 0;
  protected int vehicleRegistrationNumberCP = 0;
  protected String vehicleRegistrationNumber = "";

  /**
   * Parse byte-data and initialize an new object with the bytes.
   *
   * @param data        raw byte data
   * @param start       The index of the array <code>data</code> from where to start parsing
   * @return to the first unused index in the array <code>data</code>. This value represented by the
   *         index in <code>data</code>
   * @throws ParsingException if an error occurs during parsing
   */
  public int parseData(final byte[] data, final int start) throws ParsingException {
    int state = 0;
    int oldState = state;
    int position = start;

    // Pruefen, ob mindestens MIN_EXPECTED_DATASIZE Byte zur Verfuegung stehen
    if (data == null || data.length - start < MIN_EXPECTED_DATASIZE) {
      throw new ParsingException("DATASIZE_MISMATCH");
    }

    // Stops at ID_END or at the end of data. Fields not reached keep their defaults.
    while (state != ID_END && position < data.length) {
      // The switch changes state, so the old state is kept to advance position by the length of
      // the field just read.
      oldState = state;
      switch (state) {
        case ID_EVENT_FAULT_TYPE:
          this.eventFaultType = Convert
              .convertUnsignedByteToInt(data[position]);
          state = ID_BEGIN_TIME;
          break;
        case ID_BEGIN_TIME:
          this.eventFaultBeginTime = Convert.convertUnsignedByteArrayToLong(data,
                                             position, dataLen[state]);
          state = ID_END_TIME;
          break;
        case ID_END_TIME:
          this.eventFaultEndTime = Convert.convertUnsignedByteArrayToLong(data,
                                           position, dataLen[state]);
          state = ID_VEHICLE_REGISTRATION_NATION;
          break;
        case ID_VEHICLE_REGISTRATION_NATION:
          this.vehicleRegistrationNation = Convert.convertUnsignedByteToInt(data[position]);
          state = ID_VEHICLE_REGISTRATION_NUMBER;
          break;
        case ID_VEHICLE_REGISTRATION_NUMBER:
          this.vehicleRegistrationNumberCP = Convert.convertUnsignedByteToInt(
              data[position]); // Codepage
          // The text starts after the code-page byte, so its length is 14 - 1 = 13.
          this.vehicleRegistrationNumber = ISO8859.getStringCP(data, position + 1, dataLen[state]
                                    - 1, (byte) vehicleRegistrationNumberCP);
          state = ID_END;
          break;
        case ID_END:
          break;
        default:
          break;
      }
      // ID_END has length 0, so a full record ends at start + 24.
      position += dataLen[oldState];
    }

    return position;
  }

  @Override
  public int getEventFaultType() {
    return this.eventFaultType;
  }

  @Override
  public long getEventFaultBeginTime() {
    return this.eventFaultBeginTime;
  }

  @Override
  public long getEventFaultEndTime() {
    return this.eventFaultEndTime;
  }

  @Override
  public int getVehicleRegistrationNation() {
    return this.vehicleRegistrationNation;
  }

  @Override
  public String getVehicleRegistrationNumber() {
    return this.vehicleRegistrationNumber;
  }
}
