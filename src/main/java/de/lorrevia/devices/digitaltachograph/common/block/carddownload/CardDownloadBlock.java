/*
 * Checks the two-byte header of a card download response, the SID byte 0x76 and the TREP byte
 * 0x06, with a small state machine that steps through the input one field at a time. parseData
 * clears dataParsed and walks the states ID_SID and ID_TREP from CommonBlockData. It then copies
 * the checked bytes into the inherited blockData and sets dataParsed again. The returned index
 * lets a caller continue parsing right after the header.
 */
package de.lorrevia.devices.digitaltachograph.common.block.carddownload;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.CommonBlockData;

public class CardDownloadBlock extends CommonBlockData
{
  private final static int SID = 0x76; // 118
  private final static int TREP = 0x06;

  private final static int ID_END = 3;

  /**
   * Byte length of each state's field, indexed by state number; the loop only reads the entries
   * for ID_SID and ID_TREP.
   */
  private final int[] dataLen = { 1, 1, 1 };
  private int MIN_EXPECTED_DATASIZE = 2;

  public CardDownloadBlock(boolean isEUTacho)
  {
    super(isEUTacho);
  }

  public int parseData(byte[] data, int start) throws ParsingException
  {
    int p, oldState;
    int state = ID_SID;

    dataParsed = false;

    oldState = state;
    p = start;
    // At least two bytes must remain from start, so a null array or a shorter tail is rejected
    // before any state runs.
    if ((data == null) || (data.length - start < MIN_EXPECTED_DATASIZE))
    {
      throw new ParsingException("DATASIZE_MISMATCH");
    }

    // Each pass checks one byte and then advances p by the length of the state just handled
    // (oldState), not the state it moved to.
    for (; (state != ID_END) && (p < data.length) ; p += dataLen[oldState])
    {
      oldState = state;
      
      if (p + dataLen[state] > data.length)
      {
        throw new ParsingException("DATASIZE_MISMATCH");
      }
      
      switch (state)
      {
        case ID_SID:
          if ((data[p] & 0xff) != SID)
            throw new ParsingException("WRONG_SID_FOR_OVERVIEWBLOCK");

          state = ID_TREP; // goto next state
          break;

        case ID_TREP:
          if ((data[p] & 0xff) != TREP)
            throw new ParsingException("WRONG_TREP_FOR_OVERVIEWBLOCK");

          state = ID_END; // goto next state
          break;
      }
    }

    // Once both checks pass, p is start + 2, so blockData holds exactly the SID and TREP bytes;
    // for example, start 10 returns 12.
    blockData = new byte[p - start];
    System.arraycopy(data, start, blockData, 0, p - start);
    dataParsed = true;

    return p;
  }
}
