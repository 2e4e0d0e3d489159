/*
 * Parses one fault elementary file from a byte array with the same state machine as the event
 * file, but reads multiplier times two records of 24 bytes each and checks the declared length.
 * getInstance stores the multiplier, and parseData fills the record array that getCardFaultData
 * returns. The return value is the offset just past the consumed bytes. When the type byte is 1,
 * the body is skipped as one block of len bytes instead of parsed.
 */
package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.datarecords.CardEventFaultRecord;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.interfaces.CardEventFaultRecordIf;
import de.lorrevia.devices.chipcard.common.EfCommon;

public class EfFaultsData extends EfCommon
{
  protected int fid;
  protected int len;
  private static final int DATALEN1 = 581;
  private int DATALEN;
  private static final int EF_ID = 1283;
  private static final int ID_DATA = 2;
  private static final int ID_END = 3;
  private int multiplier;
  // bytes consumed per parser state: fid + type, length, one record, end
  private static final int[] datalen = { 3, 2, 24, 0 };
  private CardEventFaultRecordIf[] cardEventFaultRecordIf;

  public EfFaultsData()
  {
    this.fid = 0;
    this.len = 0;
    this.DATALEN = DATALEN1;
    this.multiplier = 0;
  }

  public static final EfFaultsData getInstance(int multiplier) {
    EfFaultsData elementaryFile = new EfFaultsData();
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

    // Records still to read; multiplier 3 gives 6 records at indices 0 to 5.
    int stateLoops = this.multiplier * 2;
    this.cardEventFaultRecordIf = new CardEventFaultRecordIf[stateLoops];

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
          this.DATALEN = (5 + datalen[ID_DATA] * (this.multiplier * 2));
        }
        // The declared length must cover everything after the five header bytes: multiplier 3
        // requires len 144 (149 - 5), and the type-1 form requires len 128. On mismatch the loop
        // stops before any record is read, and no exception is thrown.
        if (this.len + 5 != this.DATALEN) {
          error = true;
        }
        if (checksum) {
          state = 253;
        } else state = ID_DATA;
        break;
      case ID_DATA:
        // With multiplier 0 no record is read, and oldstate ID_END keeps the trailing advance at
        // 0.
        if (stateLoops != 0) {
          this.cardEventFaultRecordIf[(this.multiplier * 2 - stateLoops)] = new CardEventFaultRecord();
          ((CardEventFaultRecord)this.cardEventFaultRecordIf[(this.multiplier * 2 - 
            stateLoops)])
            .parseData(data, position);
          stateLoops--;
        } else oldstate = ID_END;
        if (stateLoops == 0) state = ID_END;
        break;
      case 253:
        // signature block: skip its content
        position += this.len;
        // The content was already skipped by len, so oldstate ID_END makes the trailing advance add 0.
        oldstate = ID_END;
        state = ID_END;
        break;
      }
      // Advance by the byte count of the state just handled, for example 3 after the header and 24
      // after each record.
      position += datalen[oldstate];
    }
    return position;
  }

  private void setMultiplier(int multiplier) {
    this.multiplier = multiplier;
    this.DATALEN = multiplier;
  }

  public CardEventFaultRecordIf[] getCardFaultData() {
    return this.cardEventFaultRecordIf;
  }
}
