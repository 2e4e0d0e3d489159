/*
 * Base for parsed download blocks: a subclass implements parseData, which fills the shared
 * protected fields blockData, signature, ncmData and dataParsed, and the getters here expose them.
 * The helpers check a manufacturer block frame, strip trailing padding from text, and split a
 * signature area whose layout depends on isEUTacho. getSignatureData derives its slice from both
 * blockData and signature, so it depends on parseData and storeSignature having filled those
 * fields first.
 */
package de.lorrevia.devices.digitaltachograph.common.block.common;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;

public abstract class CommonBlockData
{
  /**
   * State numbers for subclass state machines; they also serve as indexes into a subclass's
   * per-state length array.
   */
  protected static final int ID_SID = 0;
  protected static final int ID_TREP = 1;

  protected byte[] signature = new byte[0];
  protected byte[] ncmData = new byte[0];
  protected boolean dataParsed = false;
  protected byte[] blockData = new byte[0];
  protected boolean isEUTacho = true;

  public CommonBlockData(boolean isEUTacho)
  {
    this.isEUTacho = isEUTacho;
  }

  public abstract int parseData(byte[] data, int start) throws ParsingException;

  /**
   * Reads the frame of the manufacturer-specific blocks: SID 0x76, the given TREP and a 2-byte
   * record count, followed by that many records of recordSize bytes. The whole block is copied into
   * blockData. Returns the record count; the first record starts at start + 4.
   */
  protected int parseRecordFrame(byte[] data, int start, int trep, int recordSize) throws ParsingException
  {
    // Cleared first so that a failed parse leaves the block marked unparsed; this method never
    // sets it back to true, so the caller has to do that.
    dataParsed = false;
    if ((data == null) || (data.length - start < 4))
    {
      throw new ParsingException("DATASIZE_MISMATCH");
    }
    if (data[start] != 0x76)
    {
      throw new ParsingException("WRONG_SID_FOR_OVERVIEWBLOCK");
    }
    // data[start + 1] is a signed byte, so trep must lie between 0 and 127 for this comparison to
    // match.
    if (data[start + 1] != trep)
    {
      throw new ParsingException("WRONG_TREP_FOR_OVERVIEWBLOCK");
    }
    // The count is read as two unsigned bytes, so it ranges from 0 to 65535; for example, a count
    // of 3 with recordSize 10 needs 4 + 30 = 34 bytes from start.
    int count = Convert.convertUnsignedByteArrayToInt(data, start + 2, 2);
    if (start + 4 + count * recordSize > data.length)
    {
      throw new ParsingException("DATASIZE_MISMATCH");
    }
    blockData = new byte[4 + count * recordSize];
    System.arraycopy(data, start, blockData, 0, blockData.length);
    return count;
  }

  public boolean hasParsedData()
  {
    return dataParsed;
  }

  protected String removeEndingWhitspaces(String text)
  {
    int i;
    // Walks back from the end over whitespace and NUL characters; a string made only of padding
    // yields "".
    for (i = text.length(); (i > 0)
            && (Character.isWhitespace(text.charAt(i - 1)) || (text.charAt(i - 1) == 0));
            i--)
    {
    }

    return text.substring(0, i);
  }

  protected int storeSignature(byte[] data, int p, boolean isEUTacho)
  {
    int retVal = 0;
    // In the EU layout the 128-byte signature sits directly at p. Otherwise 38 bytes go to ncmData
    // and are followed by a 64-byte signature, 102 bytes in all. The return value tells the caller
    // how far to advance p.
    if (isEUTacho)
    {
      signature = new byte[128];
      System.arraycopy(data, p, signature, 0, signature.length);
      retVal = signature.length;
    }
    else
    {
      ncmData = new byte[38];
      signature = new byte[64];
      System.arraycopy(data, p, ncmData, 0, ncmData.length); // NCM
      System.arraycopy(data, p + ncmData.length, signature, 0, signature.length); // Signatur
      retVal = ncmData.length + signature.length;

    }

    return retVal;
  }

  public byte[] getSignature()
  {
    return signature;
  }

  public byte[] getSignatureData()
  {
    // Skips the two header bytes at the front of blockData and drops 5 bytes plus the signature
    // from the end; for example, a 200-byte block with a 128-byte signature gives 200 - 2 - 5 -
    // 128 = 65 bytes starting at offset 2.
    int startPos = 2;
    int size = blockData.length - startPos - 5 - signature.length;
    byte[] ret = new byte[size];
    System.arraycopy(blockData, startPos, ret, 0, size);

    return ret;
  }

  public byte[] getData()
  {
    return blockData;
  }

  public byte[] getNCMData()
  {
    return ncmData;
  }

  /**
   * Returns a new array with the same values, so a subclass can work on its own copy of a length
   * table.
   */
  public int[] copyToDataLen(int[] data)
  {
    int[] retVal = new int[data.length];
    System.arraycopy(data, 0, retVal, 0, data.length);
    return retVal;
  }
}
