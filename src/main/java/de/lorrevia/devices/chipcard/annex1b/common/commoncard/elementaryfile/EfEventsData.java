/*
 * Parses one event elementary file out of a byte array with a small state machine, starting at a
 * caller-given offset and returning the offset just past what it consumed. getInstance stores the
 * multiplier, which fixes how many records are read. parseData then reads a header of identifier,
 * type byte and length. After it, parseData either parses multiplier times six records, advancing
 * 24 bytes for each, or, when the type byte is 1, skips len bytes as one block. The records stay
 * in an array that getCardEventData hands out.
 */
package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.datarecords.CardEventFaultRecord;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.interfaces.CardEventFaultRecordIf;
import de.lorrevia.devices.chipcard.common.EfCommon;

public class EfEventsData extends EfCommon
{
  protected int fid;
  protected int len;
  private static final int DATALEN1 = 869;
  /**
   * Length checked at the start of parseData: 869 from the constructor, replaced by the multiplier
   * in setMultiplier and by the computed file length in state 1 of each parse.
   */
  private int DATALEN;
  private static final int EF_ID = 1282;
  private static final int ID_DATA = 2;
  private static final int ID_END = 3;
  private int multiplier;
  private CardEventFaultRecordIf[] cardEventFaultRecordIf;
  // bytes consumed per parser state: fid + type, length, one record, end
  private static final int[] datalen = { 3, 2, 24, 0 };

  public EfEventsData()
  {
    this.fid = 0;
    this.len = 0;
    this.DATALEN = DATALEN1;
    this.multiplier = 0;
  }

  public static final EfEventsData getInstance(int multiplier) {
    EfEventsData elementaryFile = new EfEventsData();
    elementaryFile.setMultiplier(multiplier);
    return elementaryFile;
  }

  public int getFid() {
    return this.fid;
  }

  public int getLen() {
    return this.len;
  }

  public int parseData(byte[] data, int parseposition)
    throws ParsingException
  {
    if ((data == null) || (data.length < this.DATALEN)) throw new ParsingException("DATASIZE_MISMATCH");

    boolean error = false;
    boolean checksum = false;

    int state = 0; int oldstate = state;
    int position = parseposition;

    // Records still to read; multiplier 2 gives 12 records, stored at indices 0 to 11 as the count
    // falls.
    int stateLoops = this.multiplier * 6;
    this.cardEventFaultRecordIf = new CardEventFaultRecordIf[stateLoops];

    // A fid mismatch ends the loop without an exception, so the returned offset then lies just
    // after the three header bytes.
    while ((state != ID_END) && (!error)) {
      oldstate = state;
      switch (state) {
      case 0:
        this.fid = Convert.convertUnsignedByteArrayToInt(data, position, 2);
        if (this.fid != EF_ID) {
          error = true;
        }
        if (data[(position + 2)] == 1) checksum = true;
        state = 1;
        break;
      case 1:
      case 254:
        this.len = Convert.convertUnsignedByteArrayToInt(data, position, 2);
        if (checksum) {
          this.DATALEN = 133;
        } else {
          // Header plus records: with multiplier 2 this is 5 + 24 * 12 = 293.
          this.DATALEN = (5 + datalen[ID_DATA] * (this.multiplier * 6));
        }

        if (checksum) {
          state = 253;
        } else state = ID_DATA;
        break;
      case ID_DATA:
        // When stateLoops is already 0 (multiplier 0), no record is read and oldstate ID_END keeps
        // the trailing advance at 0.
        if (stateLoops != 0) {
          this.cardEventFaultRecordIf[(this.multiplier * 6 - stateLoops)] = new CardEventFaultRecord();
          ((CardEventFaultRecord)this.cardEventFaultRecordIf[(this.multiplier * 6 - 
            stateLoops)])
            .parseData(data, position);
          stateLoops--;
        } else oldstate = ID_END;
        if (stateLoops == 0) state = ID_END;
        break;
      case 253:
        // signature block: skip its content
        position += this.len;
        // The content was skipped by len above, so oldstate ID_END makes the trailing advance add 0.
        oldstate = ID_END;
        state = ID_END;
        break;
      }
      position += datalen[oldstate];
    }
    return position;
  }

  private void setMultiplier(int multiplier) {
    this.multiplier = multiplier;
    this.DATALEN = multiplier;
  }

  public CardEventFaultRecordIf[] getCardEventData() {
    return this.cardEventFaultRecordIf;
  }
}
