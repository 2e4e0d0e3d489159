/*
 * Reads the last card download time from the driver card download file with a small state machine.
 * Each step reads at the current position and picks the next state. Position then advances by
 * datalen of the state that ran, so it ends just past the bytes consumed.
 */
package de.lorrevia.devices.chipcard.annex1b.drivercard.elementaryfile;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfCardDownloadCommon;

/**
 * DataBlock which represents the download data.
 * 
 */
public class EfCardDownloadDriver extends EfCardDownloadCommon{

  protected int fid = 0;
  protected int len = 0;

  // datalenght for a card in generation 1.
  private static final int DATALEN1 = 9;
  private int DATALEN = DATALEN1;

  private static final int EF_ID = 0x050e; // EfCardDownloadIdentification

  private static final int ID_DATA = 2; // start of DataObject actions
  private static final int ID_END = 3; // indicates end of processing

  /**
   * Bytes consumed per state: 3 for FID plus the following flag byte, 2 for the length, 4 for the
   * timestamp, 0 for the end state.
   */
  private static final int[] datalen = {3, 2, 4, 0};

  private long lastDownload = 0;

  public static final EfCardDownloadDriver getInstance(){
    return new EfCardDownloadDriver();
  }

  @Override
  public int getFid(){
    return fid;
  }

  @Override
  public int getLen(){
    return len;
  }

  /**
   * Time of last download
   */
  public long getLastDownload(){
    return lastDownload;
  }

  @Override
  public int parseData(byte[] data, int parseposition) throws ParsingException{
    // Only null or too-short input throws. A wrong FID or length sets error, which ends the loop
    // after the current step and returns the position reached so far, leaving fields partly set.
    if(data != null && data.length >= DATALEN){
      boolean error = false;
      int state = 0;
      int oldstate = state;
      int position = parseposition;
      boolean checksum = false;

      while(state != ID_END && !error){
        oldstate = state;
        switch(state){
          case 0:
            fid = Convert.convertUnsignedByteArrayToInt(data, position, 2);

            if(fid != EF_ID){
              error = true;
            }

            // A flag byte of 1 means a checksum block follows. The expected total size then
            // becomes 9 + 124 = 133, so len must be 128 instead of 4.
            if(data[position + 2] == 1){
              checksum = true;
            }

            state = 1;
            break;

          case 1:
          case 254:
            len = Convert.convertUnsignedByteArrayToInt(data, position, 2);

            if(checksum){
              // append 128 byte chechsum
              DATALEN = DATALEN1 + 124;
            } else{
              DATALEN = DATALEN1;
            }
            if(len + 5 != DATALEN){
              error = true;
            }

            if(checksum){
              state = 253;
            } else{
              state = ID_DATA;
            }
            break;

          case ID_DATA:
            // Without a checksum, from offset 0 the timestamp is the 4 bytes at 5..8 and the
            // method returns 9.
            lastDownload = Convert.convertUnsignedByteArrayToLong(data, position, datalen[state]);

            state = ID_END;
            break;

          case 253:
            // no checksum parsing of any kind
            position += len;
            // jump to ID_END
            oldstate = ID_END;
            // This path skips the block and goes straight to the end, so lastDownload is not read
            // and keeps its previous value; with len 128 from offset 0 the method returns 5 + 128
            // = 133.
            state = ID_END;
            break;

          default:
            break;
        }
        position += datalen[oldstate];
      }
      return position;
    }
    throw new ParsingException("DATASIZE_MISMATCH");
  }
}
