package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile;

import de.epsilon.tools.conversion.Convert;
import de.epsilon.tools.conversion.ISO8859;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.common.EfCommon;

/**
 * Represents EF current Usage LH file
 */

public class EfCurrentUsage extends EfCommon {

  // actual fields
  protected int fid = 0;
  /**
   * These hide the fid and len inherited from EfCommon, which is why getFid and getLen are
   * overridden.
   */
  protected int len = 0;

  /**
   * Size without checksum is 3 + 2 + 4 + 1 + 14 = 24, so the length field must be 19.
   */
  private static final int DATALEN1 = 24;
  /**
   * This can be changed through setDATALEN and is reset by each parse. The entry check uses the
   * current value.
   */
  private int DATALEN = DATALEN1;
  private static final int EF_ID = 0x0507;
  private static final int ID_SESSION_OPEN_TIME = 2;
  private static final int ID_VEHICLE_REGISTRATION_NATION = 3;
  private static final int ID_VEHICLE_REGISTRATION_NUMBER = 4;
  private static final int ID_END = 5;

  private static final int[] datalen = {  3, // 0 FID, type
                                        2, // 1 len
                                        4, // 2 sessionOpenTime
                                        1, // 3 vehicleRegistrationNation
                                        14, // 4 vehicleRegistrationNumber (1 cp, 13 chars)
                                        0
  };

  private long sessionOpenTime = 0;
  private int vehicleRegistrationNation = 0;
  private String vehicleRegistrationNumber = "";
  private int vehicleRegistrationNumberCP = 0;

  /**
   * Factory Methode
   *
   * @return a EfCurrentUsage instance
   */
  public static final EfCurrentUsage getInstance() {
    return new EfCurrentUsage();
  }

  /**
   * Gets the fid attribute of the EfCurrentUsage object
   *
   * @return the fid value
   */
  @Override
  public int getFid() {
    return fid;
  }

  /**
   * Gets the len attribute of the EfCurrentUsage object
   *
   * @return the len value
   */
  @Override
  public int getLen() {
    return len;
  }

  /**
   * Fills instance with values from given array and returns the current position of the array
   *
   * @param data data[]
   * @param parseposition current position
   * @return new position of array
   * @exception ParsingException This ist thrown when there is a problem with the given data
   */

  @Override
  public int parseData(byte[] data, int parseposition) throws ParsingException {

    if ((data == null) || (data.length < DATALEN)) {
      throw new ParsingException("DATASIZE_MISMATCH");
    }

    boolean error = false;
    int state = 0;
    int oldstate = state;
    int position = parseposition;
    boolean checksum = false;

    while ((state != ID_END) && !error) {
      oldstate = state;

      switch (state) {

        case 0: //FID
          {
          fid = Convert.convertUnsignedByteArrayToInt(data, position, 2);

          if (fid != EF_ID) {
            error = true;
          }

          // A type byte of 1 selects the checksum variant, whose body is skipped, not decoded.
          if (data[position + 2] == 1) {
            checksum = true;
          }

          state = 1;

          break;
        }

        case 254:
        case 1: {  // len
          len = Convert.convertUnsignedByteArrayToInt(data, position, 2);

          if (checksum) {
            // The checksum variant is 133 bytes in total, so the length field must be 128.
            DATALEN = 133;
          } else {
            DATALEN = DATALEN1;
          }

          if ((len + 5) != DATALEN) {
            error = true;
          }

          if (checksum) {
            state = 253;

            break;
          }

          state = ID_SESSION_OPEN_TIME;
          break;
        }

        case ID_SESSION_OPEN_TIME: {
          sessionOpenTime = Convert.convertUnsignedByteArrayToLong(data, position, datalen[state]);
          state = ID_VEHICLE_REGISTRATION_NATION;
          break;
        }

        case ID_VEHICLE_REGISTRATION_NATION: {
          vehicleRegistrationNation = Convert.convertUnsignedByteToInt(data[position]);
          state = ID_VEHICLE_REGISTRATION_NUMBER;
          break;
        }

        case ID_VEHICLE_REGISTRATION_NUMBER: {
          vehicleRegistrationNumberCP = Convert.convertUnsignedByteToInt(data[position]);
          // One code page byte, then 13 bytes decoded in that code page.
          vehicleRegistrationNumber = ISO8859.getStringCP(data, position + 1, datalen[state] - 1, (byte) vehicleRegistrationNumberCP);
          state = ID_END;
          break;
        }

        case 253: {
          // skip the data
          position += len;
          // datalen has no index 253; ID_END maps to its 0 entry so the increment below adds
          // nothing more.
          oldstate = ID_END;
          state = ID_END;

          break;
        }
      }

      // After a mismatch the loop stops here and returns the partial position without throwing.
      position += datalen[oldstate];
    }

    return position;

  }

  /**
   * Sets the fid attribute of the EfCurrentUsage object
   *
   * @param fid The new fid value
   */
  public void setFid(int fid) {
    this.fid = fid;
  }

  /**
   * Sets the len attribute of the EfCurrentUsage object
   *
   * @param len The new len value
   */
  public void setLen(int len) {
    this.len = len;
  }

  /**
   * Gets the dATALEN attribute of the EfCurrentUsage object
   *
   * @return the dATALEN value
   */
  public int getDATALEN() {
    return DATALEN;
  }

  /**
   * Sets the dATALEN attribute of the EfCurrentUsage object
   *
   * @param DATALEN The new dATALEN value
   */
  public void setDATALEN(int DATALEN) {
    this.DATALEN = DATALEN;
  }

  /**
   * Gets the sessionOpenTime of EfCurrentUsage
   *
   * @return sessionOpenTime
   */
  public long getSessionOpenTime() {
    return sessionOpenTime;
  }

  /**
   * Gets the vehicleRegistrationNation of EfCurrentUsage
   *
   * @return vehicleRegistrationNation
   */
  public int getVehicleRegistrationNation() {
    return vehicleRegistrationNation;
  }

  /**
   * Gets the vehicleRegistrationNumber of EfCurrentUsage
   *
   * @return vehicleRegistrationNumber
   */
  public String getVehicleRegistrationNumber() {
    return vehicleRegistrationNumber;
  }

}
