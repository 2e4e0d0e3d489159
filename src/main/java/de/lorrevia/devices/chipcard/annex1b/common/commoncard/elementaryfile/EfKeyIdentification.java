/*
 * Parses a 21-byte elementary file whose body is a 16-byte block copied unchanged into
 * caCertificate. Any identifier or length mismatch makes parseData throw, so a returned offset
 * always means the block was copied.
 */
package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.common.EfCommon;

public class EfKeyIdentification extends EfCommon
{
  private static final int EF_ID = 49665;
  private static final int DATALEN = 16;
  private static final int TOTALDATALEN = 21;
  /**
   * Filled in place by each parse; getCaCertificate returns this same array, so changes made
   * through it show here.
   */
  byte[] caCertificate = new byte[DATALEN];
  private static final int ID_CA_CERTIFICATE = 2;
  private static final int[] datalen = { 3, 2, 16 };

  protected EfKeyIdentification()
  {
  }

  public static final EfKeyIdentification getInstance() {
    return new EfKeyIdentification();
  }

  public int parseData(byte[] data, int parseposition) throws ParsingException
  {
    boolean error = false;

    if ((data == null) || (data.length < TOTALDATALEN)) throw new ParsingException("DATASIZE_MISMATCH");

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
        // len must be 16, the bytes after the five header bytes.
        if (this.len + 5 != TOTALDATALEN) {
          error = true;
        }
        state = ID_CA_CERTIFICATE;
        break;
      case ID_CA_CERTIFICATE:
        // Copies exactly 16 bytes from the current offset, so the data must hold them past the
        // header.
        System.arraycopy(data, position, this.caCertificate, 0, DATALEN);

        state = 255;
        break;
      }

      position += datalen[oldstate];
    }
    if (error) throw new ParsingException("DATASIZE_MISMATCH");
    return position;
  }

  public byte[] getCaCertificate() {
    return this.caCertificate;
  }
}
