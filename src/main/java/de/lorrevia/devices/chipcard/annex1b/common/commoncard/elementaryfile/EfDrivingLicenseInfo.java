package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile;

import de.epsilon.tools.conversion.Convert;
import de.epsilon.tools.conversion.ISO8859;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.common.EfCommon;

/**
 * Represents EFDriving License Info LH file
 */

public class EfDrivingLicenseInfo extends EfCommon {


    // actual fields
    protected int fid = 0;
    /**
     * These hide the fid and len inherited from EfCommon; getFid and getLen are overridden to
     * return them.
     */
    protected int len = 0;

    /**
     * Size without checksum is 3 + 2 + 1 + 35 + 1 + 16 = 58, so the length field must be 53.
     */
    private static final int DATALEN1 = 58;

    /**
     * Each parse sets this again; the entry check uses the size without checksum.
     */
    private int DATALEN = DATALEN1;

    private static final int EF_ID = 0x0521;

    private static final int ID_DRIVING_LICENCE_ISSUING_AUTHORITY_CP = 2;
    private static final int ID_DRIVING_LICENCE_ISSUING_AUTHORITY_NAME = 3;
    private static final int ID_DRIVING_LICENCE_ISSUING_NATION = 4;
    private static final int ID_DRIVING_LICENCE_NUMBER = 5;

    private static final int ID_END = 6;

    /**
     * Bytes consumed after each state, indexed by state id. The final 0 lets ID_END stand in as
     * oldstate without moving the position.
     */
    private static final int[] datalen = {  3, // 0 FID, type
                                          2, // 1 len
                                          1, // 2 driving licence issuing authority code page
                                          35, // 3 driving licence issuing authority name
                                          1, // 4 driving licence issuing nation
                                          16, // 5 driving licence number
                                          0
    };

    private int drivingLicenceIssuingAuthorityCP = 0;
    private String drivingLicenceIssuingAuthorityName = "";
    private int drivingLicenceIssuingAuthorityNation = 0;
    private String drivingLicenceNumber = "";


    /**
     * Factory Methode
     *
     * @return a EfDrivingLicenseInfo instance
     */
    public static final EfDrivingLicenseInfo getInstance() {
        return new EfDrivingLicenseInfo();
    }


    /**
     * Gets the fid attribute of the EfDrivingLicenseInfo object
     *
     * @return the fid value
     */
    @Override
    public int getFid() {
        return fid;
    }


    /**
     * Gets the len attribute of the EfDrivingLicenseInfo object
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

        if ((data == null) || (data.length - parseposition < DATALEN1)) {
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

                case 0: // FID
                {
                    fid = Convert.convertUnsignedByteArrayToInt(data, position, 2);

                    if (fid != EF_ID) {
                        error = true;
                    }

                    // A type byte of 1 marks the checksum variant; its content is skipped unread.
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
                        // The checksum variant is 133 bytes in total, so the length field must be
                        // 128.
                        DATALEN = 133;
                    } else {
                        DATALEN = DATALEN1;
                    }

                    if ((len + 5) != DATALEN || data.length - parseposition < DATALEN) {
                        error = true;
                    }

                    if (checksum) {
                        state = 253;

                        break;
                    }

                    state = ID_DRIVING_LICENCE_ISSUING_AUTHORITY_CP;
                    break;
                }
                case ID_DRIVING_LICENCE_ISSUING_AUTHORITY_CP: {
                    // This code page applies only to the 35-byte authority name that follows.
                    drivingLicenceIssuingAuthorityCP = Convert.convertUnsignedByteToInt(data[position]);
                    state = ID_DRIVING_LICENCE_ISSUING_AUTHORITY_NAME;
                    break;
                }
                case ID_DRIVING_LICENCE_ISSUING_AUTHORITY_NAME: {
                    try {
                        // The code page is stored as 0..255 and cast back to a byte for the
                        // decoder.
                        drivingLicenceIssuingAuthorityName = ISO8859.getStringCP(data, position, datalen[state], (byte) drivingLicenceIssuingAuthorityCP);

                        // strip trailing padding
                        drivingLicenceIssuingAuthorityName = removeEndingWhitspaces(drivingLicenceIssuingAuthorityName).trim();
                        state = ID_DRIVING_LICENCE_ISSUING_NATION;
                    }
                    catch (Exception ex) {
                        // Any failure while decoding or stripping the name ends the parse with
                        // this message, and the cause is not attached.
                        throw new ParsingException("DTCO_PARSING_ERR_CP");
                    }
                    break;
                }
                case ID_DRIVING_LICENCE_ISSUING_NATION: {
                    drivingLicenceIssuingAuthorityNation = Convert.convertUnsignedByteToInt(data[position]);
                    state = ID_DRIVING_LICENCE_NUMBER;
                    break;
                }
                case ID_DRIVING_LICENCE_NUMBER: {
                    // The 16 bytes are decoded with the platform default charset, not with the
                    // code page read earlier.
                    drivingLicenceNumber = new String(data, position, datalen[state]);
                    state = ID_END;
                    break;
                }
                case 253: {
                    // skip the data
                    position += len;
                    // datalen has no index 253, so oldstate is moved to the 0 entry for the shared
                    // increment.
                    oldstate = ID_END;
                    state = ID_END;

                    break;
                }
            }

            // After a FID or length mismatch the loop stops here and the exception below follows.
            position += datalen[oldstate];
        }
        if (error) {
            throw new ParsingException("DATASIZE_MISMATCH");
        }

        return position;

    }


    /**
     * Gets the drivingLicenceIssuingAuthorityCP attribute of the EfDrivingLicenseInfo object
     *
     * @return the drivingLicenceIssuingAuthorityCP value
     */
    public int getDrivingLicenceIssuingAuthorityCP() {
        return drivingLicenceIssuingAuthorityCP;
    }


    /**
     * Gets the drivingLicenceIssuingAuthorityName attribute of the EfDrivingLicenseInfo object
     *
     * @return the drivingLicenceIssuingAuthorityName value
     */
    public String getDrivingLicenceIssuingAuthorityName() {
        return drivingLicenceIssuingAuthorityName;
    }


    /**
     * Gets the drivingLicenceIssuingAuthorityNation attribute of the EfDrivingLicenseInfo object
     *
     * @return the drivingLicenceIssuingAuthorityNation value
     */
    public int getDrivingLicenceIssuingAuthorityNation() {
        return drivingLicenceIssuingAuthorityNation;
    }


    /**
     * Gets the drivingLicenceNumber attribute of the EfDrivingLicenseInfo object
     *
     * @return the drivingLicenceNumber value
     */
    public String getDrivingLicenceNumber() {
        return drivingLicenceNumber;
    }
}
