/*
 * Parses a 13-byte elementary file: a five-byte header followed by a four-byte IC serial number
 * and a four-byte manufacturing reference, each read as an unsigned number. parseData walks the
 * fields with a state machine and returns the offset just past them, and the two getters report
 * the parsed values.
 */
package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.common.EfCommon;

public class EfIcCommon extends EfCommon
{
  private static final int EF_ID = 5;
  private static final int DATALEN = 13;
  private static final int ID_IC_SERIAL = 2;
  private static final int ID_IC_MANUFACTURING_REFERENCE = 3;
  /**
   * Bytes per state; state 0 reads only the two identifier bytes but advances three, passing over
   * the type byte.
   */
  private static final int[] datalen = { 3, 2, 4, 4 };
  private long icSerialNumber = 0L;
  private long icManufacturingReference = 0L;

  protected EfIcCommon()
  {
  }

  public static final EfIcCommon getInstance()
  {
    return new EfIcCommon();
  }

  public int parseData(byte[] data, int parseposition)
    throws ParsingException
  {
    boolean error = false;

    if ((data == null) || (data.length < DATALEN)) throw new ParsingException("DATASIZE_MISMATCH");

    int state = 0; int oldstate = state;
    int position = parseposition;

    while ((state != 255) && (!error)) {
      oldstate = state;
      switch (state) {
      case 0:
        this.fid = Convert.convertUnsignedByteArrayToInt(data, position, 2);
        if (this.fid != EF_ID) {
          error = true;
        }
        state = 1;
        break;
      case 1:
        this.len = Convert.convertUnsignedByteArrayToInt(data, position, 2);
        // The length field counts only the eight data bytes; a wrong length or identifier ends the
        // loop without an exception, leaving earlier values in place.
        if (this.len + 5 != DATALEN) {
          error = true;
        }
        state = ID_IC_SERIAL;
        break;
      case ID_IC_SERIAL:
        this.icSerialNumber = Convert.convertUnsignedByteArrayToLong(data, position, datalen[state]);

        state = ID_IC_MANUFACTURING_REFERENCE;
        break;
      case ID_IC_MANUFACTURING_REFERENCE:
        this.icManufacturingReference = Convert.convertUnsignedByteArrayToLong(data, position, datalen[state]);

        state = 255;
        break;
      }
      position += datalen[oldstate];
    }
    return position;
  }

  public long getIcSerialNumber() {
    return this.icSerialNumber;
  }

  public long getIcManufacturingReference() {
    return this.icManufacturingReference;
  }
}
