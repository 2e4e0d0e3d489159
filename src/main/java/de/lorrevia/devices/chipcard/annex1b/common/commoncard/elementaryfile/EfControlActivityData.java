package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile;

import de.epsilon.tools.conversion.Convert;
import de.epsilon.tools.conversion.ISO8859;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.common.EfCommon;

/**
 * Represents EF Control Activity Data LH file
 */

public class EfControlActivityData extends EfCommon {


  // actual fields
  protected int fid = 0;
  /**
   * These hide the fid and len inherited from EfCommon. getFid and getLen are overridden so
   * callers read the values parsed here.
   */
  protected int len = 0;

  /**
   * Size without checksum is 3+2+1+4+1+1+16+1+14+4+4 = 51, so the length field must be 46.
   */
  private static final int DATALEN1 = 51;
  /**
   * Each parse sets this again, to 51 or 133; the entry check uses the size without checksum.
   */
  private int DATALEN = DATALEN1;
  private static final int EF_ID = 0x0508;
  private static final int ID_CONTROL_TYPE = 2;
  private static final int ID_CONTROL_TIME = 3;
  private static final int ID_CONTROL_CARD_TYPE = 4;
  private static final int ID_CONTROL_CARD_ISSUING_MEMBER_STATE = 5;
  private static final int ID_CONTROL_CARD_NUMBER = 6;
  private static final int ID_VEHICLE_REGISTRATION_NATION = 7;
  private static final int ID_VEHICLE_REGISTRATION_NUMBER = 8;
  private static final int ID_CONTROL_DOWNLOAD_PERIOD_BEGIN = 9;
  private static final int ID_CONTROL_DOWNLOAD_PERIOD_END = 10;
  private static final int ID_END = 11;

  /**
   * Bytes consumed after each state, indexed by state id. The last entry is 0, so using ID_END as
   * oldstate adds nothing.
   */
  private static final int[] datalen = {  3, // 0 FID, type
                                        2, // 1 len
                                        1, // 2 controlType
                                        4, // 3 controlTime
                                        1, // 4 cardType
                                        1, // 5 cardIssuingMemberState
                                        16, // 6 cardNumber
                                        1, // 7 vehicleRegistrationNation
                                        14, // 8 vehicleRegistrationNumber (1 cp, 13 chars)
                                        4, // 9 controlDownloadBegin
                                        4, // 10 controlDownloadEnd
                                        0
  };

  private int controlType = 0;
  private long controlTime = 0;
  private int cardType = 0;
  private int cardIssuingMemberState = 0;
  private String cardNumber = "";
  private int vehicleRegistrationNation = 0;
  private int vehicleRegistrationNumberCP = 0;
  private String vehicleRegistrationNumber = "";
  private long controlDownloadBegin = 0;
  private long controlDownloadEnd = 0;

  /**
   * Factory Methode
   *
   * @return a EfControlActivityData instance
   */
  public static final EfControlActivityData getInstance() {
    return new EfControlActivityData();
  }

  /**
   * Gets the fid attribute of the EfControlActivityData object
   *
   * @return the fid value
   */
  @Override
  public int getFid() {
    return fid;
  }

  /**
   * Gets the len attribute of the EfControlActivityData object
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

    if ((data == null) || (data.length < DATALEN1)) {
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

        case 0:  // FID
          {
          fid = Convert.convertUnsignedByteArrayToInt(data, position, 2);

          if (fid != EF_ID) {
            error = true;
          }

          // A type byte of 1 marks the checksum variant, whose content is skipped instead of
          // decoded.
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
            // The checksum variant is 51 + 1 + 81 = 133 bytes, so the length field must be 128.
            DATALEN = DATALEN1 + 1 + 81;
          } else {
            DATALEN = DATALEN1;
          }

          if ((len + 5) != DATALEN) {
            error = true;
          }

          if (checksum) {
            // State 253 has no datalen entry, so its case remaps oldstate before the shared
            // increment.
            state = 253;

            break;
          }

          state = ID_CONTROL_TYPE;
          break;
        }

        case ID_CONTROL_TYPE: {
          controlType = Convert.convertUnsignedByteToInt(data[position]);
          state = ID_CONTROL_TIME;
          break;
        }

        case ID_CONTROL_TIME: {
          controlTime = (Convert.convertUnsignedByteArrayToLong(data, position, datalen[state]));
          state = ID_CONTROL_CARD_TYPE;
          break;
        }

        case ID_CONTROL_CARD_TYPE: {
          cardType = Convert.convertUnsignedByteToInt(data[position]);
          state = ID_CONTROL_CARD_ISSUING_MEMBER_STATE;
          break;
        }

        case ID_CONTROL_CARD_ISSUING_MEMBER_STATE: {
          cardIssuingMemberState = Convert.convertUnsignedByteToInt(data[position]);
          state = ID_CONTROL_CARD_NUMBER;
          break;
        }

        case ID_CONTROL_CARD_NUMBER: {
          // The 16 bytes are decoded with the platform default charset and are not trimmed.
          cardNumber = new String(data, position, datalen[state]);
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
          // The first byte is the code page; the following 13 bytes are the registration number in
          // that code page.
          vehicleRegistrationNumber = ISO8859.getStringCP(data, position + 1, datalen[state] - 1, (byte) vehicleRegistrationNumberCP);
          state = ID_CONTROL_DOWNLOAD_PERIOD_BEGIN;
          break;
        }

        case ID_CONTROL_DOWNLOAD_PERIOD_BEGIN: {
          controlDownloadBegin = (Convert.convertUnsignedByteArrayToLong(data, position, datalen[state]));
          state = ID_CONTROL_DOWNLOAD_PERIOD_END;
          break;
        }

        case ID_CONTROL_DOWNLOAD_PERIOD_END: {
          controlDownloadEnd = (Convert.convertUnsignedByteArrayToLong(data, position, datalen[state]));
          state = ID_END;
          break;
        }

        case 253: {
          // skip the data
          position += len;
          // This points the increment below at the 0 entry. The position ends at parseposition + 3
          // + 2 + len, e.g. +133 for a 128-byte body.
          oldstate = ID_END;
          state = ID_END;

          break;
        }
      }

      // On a FID or length mismatch the loop ends here without an exception. Fields not yet
      // reached keep their earlier values.
      position += datalen[oldstate];
    }

    return position;

  }

  /**
   * Gets the controlType attribute of the EfControlActivityData object
   *
   * @return controlType
   */
  public int getControlType() {
    return controlType;
  }

  /**
   * Gets the controlTime attribute of the EfControlActivityData object
   *
   * @return controlTime
   */
  public long getControlTime() {
    return controlTime;
  }

  /**
   * Gets the cardType attribute of the EfControlActivityData object
   *
   * @return cardType
   */
  public int getCardType() {
    return cardType;
  }

  /**
   * Gets the cardIssuingMemberState attribute of the EfControlActivityData object
   *
   * @return cardIssuingMemberState
   */
  public int getCardIssuingMemberState() {
    return cardIssuingMemberState;
  }

  /**
   * Gets the cardNumber attribute of the EfControlActivityData object
   *
   * @return cardNumber
   */
  public String getCardNumber() {
    return cardNumber;
  }

  /**
   * Gets the vehicleRegistrationNation attribute of the EfControlActivityData object
   *
   * @return vehicleRegistrationNation
   */
  public int getVehicleRegistrationNation() {
    return vehicleRegistrationNation;
  }

  /**
   * Gets the vehicleRegistrationNumber attribute of the EfControlActivityData object
   *
   * @return vehicleRegistrationNumber
   */
  public String getVehicleRegistrationNumber() {
    return vehicleRegistrationNumber;
  }

  /**
   * Gets the controlDownloadBegin attribute of the EfControlActivityData object
   *
   * @return controlDownloadBegin
   */
  public long getControlDownloadBegin() {
    return controlDownloadBegin;
  }

  /**
   * Gets the controlDownloadEnd attribute of the EfControlActivityData object
   *
   * @return controlDownloadEnd
   */
  public long getControlDownloadEnd() {
    return controlDownloadEnd;
  }
}
