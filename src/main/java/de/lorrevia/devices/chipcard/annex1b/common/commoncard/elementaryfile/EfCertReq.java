package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.common.EfCommon;

/**
 * Represents the certificate request LH file
 */

public class EfCertReq extends EfCommon {


  private static final int DATALEN = 1024;
  /**
   * The record is 5 + 1024 = 1029 bytes, so the length field must be 1024.
   */
  private final static int TOTALDATALEN = DATALEN + 5;// Header 5 bytes

  /**
   * DER encoded static certificate (EF.Card_Certificate) or ca certificate (EF.CA_Certificate)
   */
  byte[] caCertificate = new byte[DATALEN];

  /**
   * A FID mismatch sets the error flag and stops the loop; it does not throw.
   */
  private final static int EF_ID = 0xC204;

  // Ids of the state machine
  private static final int ID_CA_CERTIFICATE = 2;

  /**
   * Bytes consumed after each state, indexed by the state that just ran. Entry 0 covers the two
   * FID bytes plus the unread type byte.
   */
  private static final int[] datalen = { 3, // FID, type
                                        2, // len
                                        DATALEN // sizeof the certificate
  };

  // protected constructor
  protected EfCertReq() {
  }

  /**
   * Factory Methode
   *
   * @return EfCertReq instance
   */
  public static final EfCertReq getInstance() {
    return new EfCertReq();
  }

  /**
   * Fills instance with values from given array and returns the current position of the array
   *
   * @param data            buffer with data
   * @param parseposition   position inside buffer where parsing starts
   * @return current position of array
   * @exception ParsingException is thrown wenn an error occurs while parsing
   */
  @Override
  public int parseData(byte[] data, int parseposition) throws ParsingException {
    boolean error = false;

    if ((data == null) || (data.length < TOTALDATALEN)) {
      throw new ParsingException("DATASIZE_MISMATCH");

    }

    int state = 0;
    int oldstate = state;
    int position = parseposition;

    while ((state != 255) && !error) {
      oldstate = state;
      switch (state) {
        case 0: {
          // copy fid
          fid = Convert.convertUnsignedByteArrayToInt(data, position, 2);

          if (fid != EF_ID) {
            error = true;
          }

          state = 1;

          break;
        }
        case 1: {
          // copy length
          len = Convert.convertUnsignedByteArrayToInt(data, position, 2);

          if ((len + 5) != TOTALDATALEN) {
            error = true;
          }

          state = ID_CA_CERTIFICATE;

          break;
        }
        case ID_CA_CERTIFICATE: {
          System.arraycopy(data, position, caCertificate, 0, DATALEN);

          state = 255;

          break;
        }
      }

      // After a mismatch the loop ends here and the partial position is returned to the caller.
      position += datalen[oldstate];
    }

    return position;
  }

  /**
   * Gets the value of caCertificate
   *
   * @return the value of caCertificate
   */
  public byte[] getCaCertificate() {
    // Returns the internal array itself, not a copy.
    return caCertificate;
  }
}
