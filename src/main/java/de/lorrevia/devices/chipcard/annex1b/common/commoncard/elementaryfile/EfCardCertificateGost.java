package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.common.EfCommon;

/**
 * Represents the card certificate and the CA certificate LH file
 */

public class EfCardCertificateGost extends EfCommon {

    /**
     * File identifier that the first two header bytes must match. A mismatch ends parsing without
     * an exception.
     */
    private final static int EF_ID = 0xC200;

    private static final int DATALEN = 770;
    /**
     * Full record size is 5 + 770 = 775: two FID bytes, one type byte, two length bytes, then the
     * certificate.
     */
    private final static int TOTALDATALEN = DATALEN + 5;// Header 5 bytes

    /**
     * DER encoded static certificate (EF.Card_Certificate) or gost sign ca certificate (EF.CA_Certificate)
     */
    byte[] caCertificate = new byte[DATALEN];

    // Ids of the state machine
    private static final int ID_CA_CERTIFICATE = 2;

    /**
     * Bytes consumed after each state, indexed by the state that just ran. The first entry is 3
     * because the type byte after the FID is stepped over unread.
     */
    private static final int[] datalen = {3, // FID, type
                                         2, // len
                                         DATALEN // sizeof the certificate
    };

    // protected constructor
    protected EfCardCertificateGost() {
    }

    /**
     * Factory Methode
     *
     * @return EfCardCertificateGost instance
     */
    public static final EfCardCertificateGost getInstance() {
        return new EfCardCertificateGost();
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

        // The whole buffer is measured against 775, so a shorter buffer throws before any field is
        // read.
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

                    // The length field must be exactly 770 here.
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

            // After a FID or length mismatch the loop ends after this step, so the returned
            // position is where parsing stopped, not the record end.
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
        // Returns the internal array itself, so changes made by the caller show up in this
        // instance.
        return caCertificate;
    }
}
