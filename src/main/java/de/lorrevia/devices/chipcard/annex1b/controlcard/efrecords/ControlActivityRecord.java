/*
 * Decodes one 46-byte control activity record and orders records by control time. parseData walks
 * a state machine whose datalen table gives each field's width: activity type 1, activity date 4,
 * card type 1, issuing member state 1, card number 16, registration nation 1, registration 14 (a
 * codepage byte plus 13 text bytes), download period begin 4 and end 4, which sum to 46. Fields
 * keep their defaults of 0 or the empty string until parseData runs.
 */
package de.lorrevia.devices.chipcard.annex1b.controlcard.efrecords;

import de.epsilon.tools.conversion.Convert;
import de.epsilon.tools.conversion.ISO8859;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;

import java.util.logging.Logger;

public class ControlActivityRecord implements ControlActivityRecordIf,
        Comparable<ControlActivityRecord>
{
    private final static String CLASSNAME = ControlActivityRecord.class
            .getName();

    private Logger logger = Logger.getLogger(CLASSNAME);

    /**
     * Must match the sum of the widths in datalen.
     */
    private final static int EXPECTED_LENGTH = 46;

    private final static int ID_CONTROL_ACTIVITY_TYPE = 0;

    private final static int ID_CONTROL_ACTIVITY_DATE = 1;

    private final static int ID_CARD_TYPE = 2;

    private final static int ID_CARD_ISSUING_MEMBERSTATE = 3;

    private final static int ID_CARD_NUMBER = 4;

    private final static int ID_VEHICLE_REGISTRATION_NATION = 5;

    private final static int ID_REGISTRATION_NUMBER = 6;

    private final static int ID_DOWNLOAD_PERIOD_BEGIN = 7;

    private final static int ID_DOWNLOAD_PERIOD_END = 8;

    private final static int ID_END = 9;

    int controlActivityType = 0;

    long controlActivityTime = 0;

    int cardType = 0;

    int cardIssuingMemberState = 0;

    String cardNumber = "";

    int vrnNation = 0;

    byte vrnCodepage = 0;

    String vrn = "";

    long downloadPeriodBegin = 0;

    long downloadPeriodEnd = 0;

    /**
     * Position of this record within its file, used only to order records that have equal times.
     */
    int index = 0;

    /**
     * Field widths indexed by the ID_ state constants; the table belongs to each instance and is
     * exposed by getDatalen, so changing it alters how this record parses.
     */
    int[] datalen = new int[]
    { 1, 4, 1, 1, 16, 1, 14, 4, 4 };

    public ControlActivityRecord(int index)
    {
        logger.entering(CLASSNAME, "CalibrationRecord");

        this.index = index;

        logger.exiting(CLASSNAME, "CalibrationRecord");
    }

    /**
     * Sorts by control activity time; equal times fall back to the index, lower first, so a
     * TreeSet keeps records with the same time as separate entries in file order.
     */
    public int compareTo(ControlActivityRecord companyActivityRecord)
    {
        int retVal = 0;

        if (controlActivityTime < companyActivityRecord.controlActivityTime)
        {
            retVal = -1;
        }
        else if (controlActivityTime > companyActivityRecord.controlActivityTime)
        {
            retVal = 1;
        }
        else if (index < companyActivityRecord.index)
        {
            retVal = -1;
        }
        else
        {
            retVal = 1;
        }

        return retVal;
    }

    public int getCardIssuingMemberState()
    {
        return cardIssuingMemberState;
    }

    public String getCardNumber()
    {
        return cardNumber;
    }

    public int getCardType()
    {
        return cardType;
    }

    public long getControlActivityTime()
    {
        return controlActivityTime;
    }

    public int getControlActivityType()
    {
        return controlActivityType;
    }

    public int[] getDatalen()
    {
        return datalen;
    }

    public long getDownloadPeriodBegin()
    {
        return downloadPeriodBegin;
    }

    public long getDownloadPeriodEnd()
    {
        return downloadPeriodEnd;
    }

    public String getVrn()
    {
        return vrn;
    }

    public byte getVrnCodepage()
    {
        return vrnCodepage;
    }

    public int getVrnNation()
    {
        return vrnNation;
    }

    public void parseData(byte[] data, int start, int end)
            throws ParsingException
    {
        logger.entering(CLASSNAME, "parseData");

        int state = ID_CONTROL_ACTIVITY_TYPE;

        int oldstate = state;

        int position = start;

        // end is an exclusive bound and must leave room for all 46 bytes; for the record at 7 the
        // caller passes end 53, which is just enough.
        if ((start + EXPECTED_LENGTH) > end)
        {
            throw new ParsingException("TO_LESS_DATA");
        }
        while (state != ID_END)
        {
            oldstate = state;

            switch (state)
            {
                case ID_CONTROL_ACTIVITY_TYPE:
                    controlActivityType = Convert.convertUnsignedByteToInt(data[position]);

                    state = ID_CONTROL_ACTIVITY_DATE;

                    break;

                case ID_CONTROL_ACTIVITY_DATE:
                    // Bytes 1 to 4 of the record, read unsigned into a long.
                    controlActivityTime = Convert.convertUnsignedByteArrayToLong(data,
                            position, datalen[state]);

                    state = ID_CARD_TYPE;

                    break;

                case ID_CARD_TYPE:
                    cardType = Convert.convertUnsignedByteToInt(data[position]);

                    state = ID_CARD_ISSUING_MEMBERSTATE;

                    break;

                case ID_CARD_ISSUING_MEMBERSTATE:
                    cardIssuingMemberState = Convert.convertUnsignedByteToInt(data[position]);

                    state = ID_CARD_NUMBER;

                    break;

                case ID_CARD_NUMBER:
                    // 16 bytes, at offsets 7 to 22 of the record.
                    cardNumber = Convert.convertUnsignedByteArrayToString(data,
                            position, datalen[state]);

                    state = ID_VEHICLE_REGISTRATION_NATION;

                    break;

                case ID_VEHICLE_REGISTRATION_NATION:
                    vrnNation = Convert.convertUnsignedByteToInt(data[position]);

                    state = ID_REGISTRATION_NUMBER;

                    break;

                case ID_REGISTRATION_NUMBER:
                    // The first byte of the registration field, at offset 24, selects the codepage
                    // used to decode the remaining 13 bytes.
                    vrnCodepage = data[position];

                    vrn = ISO8859.getStringCP(data, position + 1,
                            datalen[state] - 1, vrnCodepage);

                    state = ID_DOWNLOAD_PERIOD_BEGIN;

                    break;

                case ID_DOWNLOAD_PERIOD_BEGIN:
                    // Offsets 38 to 41; the end of the download period follows at 42 to 45.
                    downloadPeriodBegin = Convert.convertUnsignedByteArrayToLong(data,
                            position, datalen[state]);

                    state = ID_DOWNLOAD_PERIOD_END;

                    break;

                case ID_DOWNLOAD_PERIOD_END:
                    downloadPeriodEnd = Convert.convertUnsignedByteArrayToLong(data,
                            position, datalen[state]);

                    state = ID_END;

                    break;

                case ID_END:
                    break;

                default:
                    throw new ParsingException("INTERNAL_PARSING_ERROR");
            }

            // Advances by the width of the field just handled; after the last field, position
            // equals start + 46.
            position += datalen[oldstate];
        }

        logger.exiting(CLASSNAME, "parseData");
    }
}
