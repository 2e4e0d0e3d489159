/*
 * Parses a 30-byte elementary file of card and chip identification data, using a state machine
 * that steps through nine fixed-width fields after a five-byte header. Each state stores one
 * field, and the datalen table gives the bytes to advance, so that table fixes both field order
 * and widths. parseData returns the offset just past the last field. The getters report the stored
 * values, which keep their defaults if parsing stops early.
 */
package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.common.EfCommon;

public class EfIccCommon extends EfCommon
{
  private static final int EF_ID = 2;
  private static final int DATALEN = 30;
  private static final int ID_CLOCK_STOP = 2;
  private static final int ID_CARD_SERIALNUMBER = 3;
  private static final int ID_CARD_MONTH_YEAR = 4;
  private static final int ID_CARD_TYPE = 5;
  private static final int ID_CARD_MANUFACTURER_CODE = 6;
  private static final int ID_CARD_APPROVAL_NUMBER = 7;
  private static final int ID_CARD_PERSONALISER_ID = 8;
  private static final int ID_EMBEDDER_IC_ASSEMBLER_ID = 9;
  private static final int ID_IC_IDENTIFIER = 10;
  /**
   * Widths indexed by state: header 3 and 2, then 1, 4, 2, 1, 1, 8, 1, 5 and 2 bytes, summing to
   * 30; changing a width here also moves every later field.
   */
  private static final int[] datalen = { 3, 2, 1, 4, 2, 1, 1, 8, 1, 5, 2 };
  private int clockStop = 0;
  private long cardSerialNumber = 0L;
  private int cardMonthYear = 0;
  private int cardType = 0;
  private int cardManufacturerCode = 0;
  private String cardApprovalNumber = "";
  private char cardPersonaliserId = '?';
  private long embedderIcAssemblerId = 0L;
  private long icIdentifier = 0L;

  protected EfIccCommon()
  {
  }

  public static EfIccCommon getInstance()
  {
    return new EfIccCommon();
  }

  public int parseData(byte[] data, int parseposition)
    throws ParsingException
  {
    boolean error = false;
    if ((data == null) || (data.length < DATALEN)) throw new ParsingException("DATASIZE_MISMATCH");

    int state = 0; int oldstate = state;
    int position = parseposition;

    // State 255 ends the loop after the last field; a wrong identifier or length ends it at once,
    // without an exception.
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
        // len must be 25, the bytes after the five header bytes.
        if (this.len + 5 != DATALEN) {
          error = true;
        }
        state = ID_CLOCK_STOP;
        break;
      case ID_CLOCK_STOP:
        this.clockStop = Convert.convertUnsignedByteToInt(data[position]);
        state = ID_CARD_SERIALNUMBER;
        break;
      case ID_CARD_SERIALNUMBER:
        // Reads four bytes, the same width datalen gives this state.
        this.cardSerialNumber = Convert.convertUnsignedByteArrayToLong(data, position, 4);

        state = ID_CARD_MONTH_YEAR;
        break;
      // Each nibble is one decimal digit, so bytes 0x12 0x34 yield 1234.
      case ID_CARD_MONTH_YEAR:
        // BCD encoded MMYY
        this.cardMonthYear = (((data[position] & 0xF0) >> 4) * 1000 + (data[position] & 0xF) * 100 + 
          ((data[(position + 1)] & 0xF0) >> 4) * 10 + (data[(position + 1)] & 0xF));
        state = ID_CARD_TYPE;
        break;
      case ID_CARD_TYPE:
        this.cardType = Convert.convertUnsignedByteToInt(data[position]);
        state = ID_CARD_MANUFACTURER_CODE;
        break;
      case ID_CARD_MANUFACTURER_CODE:
        this.cardManufacturerCode = Convert.convertUnsignedByteToInt(data[position]);
        state = ID_CARD_APPROVAL_NUMBER;
        break;
      case ID_CARD_APPROVAL_NUMBER:
        this.cardApprovalNumber = Convert.convertUnsignedByteArrayToString(data, position, datalen[state]);

        state = ID_CARD_PERSONALISER_ID;
        break;
      case ID_CARD_PERSONALISER_ID:
        // Takes the raw byte as the character, without any charset conversion.
        this.cardPersonaliserId = ((char)data[position]);
        state = ID_EMBEDDER_IC_ASSEMBLER_ID;
        break;
      case ID_EMBEDDER_IC_ASSEMBLER_ID:
        this.embedderIcAssemblerId = Convert.convertUnsignedByteArrayToLong(data, position, datalen[state]);

        state = ID_IC_IDENTIFIER;
        break;
      case ID_IC_IDENTIFIER:
        this.icIdentifier = Convert.convertUnsignedByteArrayToLong(data, position, datalen[state]);

        state = 255;
        break;
      }

      // Advances by the width of the state just handled, not the next one.
      position += datalen[oldstate];
    }
    return position;
  }

  public int getClockStop()
  {
    return this.clockStop;
  }

  public long getCardSerialNumber() {
    return this.cardSerialNumber;
  }

  /**
   * Returns the four BCD digits as one decimal number, with the first byte in the thousands and
   * hundreds.
   */
  public int getCardMonthYear() {
    return this.cardMonthYear;
  }

  public int getCardType() {
    return this.cardType;
  }

  public int getCardManufacturerCode() {
    return this.cardManufacturerCode;
  }

  public String getCardApprovalNumber() {
    return this.cardApprovalNumber;
  }

  public char getCardPersonaliserId() {
    return this.cardPersonaliserId;
  }

  public long getEmbedderIcAssemblerId() {
    return this.embedderIcAssemblerId;
  }

  public long getIcIdentifier() {
    return this.icIdentifier;
  }
}
