/*
 * Parses the controller activity data file of a control card with a small state machine: file id,
 * length, pointer to the newest record, then fixed 46-byte activity records until the bytes run
 * out or the record cap from the constructor is reached. Each step's width comes from datalen
 * indexed by state, so the state numbers double as table indexes. Records are collected in a
 * TreeSet ordered by ControlActivityRecord.compareTo, by time and then file order, and are copied
 * into an array only once the whole file has been consumed exactly.
 */
package de.lorrevia.devices.chipcard.annex1b.controlcard;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.controlcard.efrecords.ControlActivityRecord;
import de.lorrevia.devices.chipcard.annex1b.controlcard.efrecords.ControlActivityRecordIf;
import de.lorrevia.devices.chipcard.common.EfCommon;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.logging.Logger;

public class EfControlerActivityData extends EfCommon
{
    private final static String CLASSNAME = EfControlerActivityData.class
            .getName();

    private Logger logger = Logger.getLogger(CLASSNAME);

    private final static int EF_ID = 0x050c;

    private final static int ID_CONTROLLER_POINTER_NEWEST_RECORD = 2;

    private final static int ID_CONTROL_ACTIVITY_RECORD = 3;

    private final static int ID_END = 4;

    /**
     * Byte widths per state: 3 for the file id and the byte after it, 2 for the length, 2 for the
     * newest-record pointer and 46 for each activity record.
     */
    private final static int[] datalen = new int[]
    { 3, 2, 2, 46

    };

    /**
     * Header size, the sum of the first three widths (3 + 2 + 2).
     */
    private final static int BASE_SIZE = 7;

    private final static int ADDON_BASE_SIZE = 46;

    public int recordCounter = 0;

    public int controllerPointerNewestRecord = 0;

    /**
     * Cap on the number of records parsed, taken from the application identification's record
     * count.
     */
    protected int maxActivityRecords = 0;

    /**
     * Empty until a parse succeeds, so getNumberOfActivities returns 0 before that; a failed parse
     * leaves the previous array in place.
     */
    ControlActivityRecordIf[] controlActivityRecords = new ControlActivityRecordIf[0];

    public EfControlerActivityData(int maxActivityRecords)
    {
        logger.entering(CLASSNAME, "EfControlerActivityData");

        this.maxActivityRecords = maxActivityRecords;

        logger.exiting(CLASSNAME, "EfControlerActivityData");
    }

    public int parseData(byte[] efdata, int parseposition)
            throws ParsingException
    {
        boolean error = false;

        int state = 0;

        int oldstate = state;

        int position = parseposition;

        if ((efdata.length - BASE_SIZE) % ADDON_BASE_SIZE > maxActivityRecords)
        {
            throw new ParsingException("DATASIZE_MISMATCH");
        }

        TreeSet<ControlActivityRecord> tempCompanyActivityData = new TreeSet<ControlActivityRecord>();

        int index = 0;

        while ((state != ID_END) && (!error))
        {
            oldstate = state;

            switch (state)
            {
                case 0:
                    fid = Convert.convertUnsignedByteArrayToInt(efdata,
                            position, 2);

                    if (fid != EF_ID)
                    {
                        // An error stops the loop right after this state, with only the first 3
                        // bytes consumed, so for any input longer than that the length check below
                        // throws.
                        error = true;
                    }

                    state = 1;

                    break;

                case 1:
                    len = Convert.convertUnsignedByteArrayToInt(efdata,
                            position, 2);

                    // The body after the 7 header bytes must be a whole number of 46-byte records;
                    // for example, 99 bytes gives 92 = 2 × 46.
                    if (((efdata.length - BASE_SIZE) % ADDON_BASE_SIZE) != 0)
                    {
                        error = true;
                    }

                    state = ID_CONTROLLER_POINTER_NEWEST_RECORD;

                    break;

                case ID_CONTROLLER_POINTER_NEWEST_RECORD:
                    controllerPointerNewestRecord = Convert
                            .convertUnsignedByteArrayToInt(efdata, position,
                                    datalen[state]);

                    state = ID_CONTROL_ACTIVITY_RECORD;

                    break;

                case ID_CONTROL_ACTIVITY_RECORD:
                    // The running index breaks ties between records with equal times, which keeps
                    // file order in the sorted set.
                    ControlActivityRecord controlActivityRecord = new ControlActivityRecord(
                            index++);

                    controlActivityRecord.parseData(efdata, position, position
                            + ADDON_BASE_SIZE);

                    tempCompanyActivityData.add(controlActivityRecord);

                    // Parsing stops when the next record would start at or past the end, or when
                    // the cap is reached. With 99 bytes the records start at 7 and 53, and after
                    // the second one 53 + 46 = 99 ends the loop.
                    if ((position + ADDON_BASE_SIZE) >= efdata.length
                            || tempCompanyActivityData.size() >= maxActivityRecords)
                    {
                        state = ID_END;
                    }

                    break;
            }

            // oldstate is used because state already names the next step; the advance must match
            // the width of the field just read.
            position += datalen[oldstate];
        }

        // Every byte must be consumed: with 99 bytes but a cap of 1, parsing stops at 53 and the
        // data is rejected.
        if (position != efdata.length)
        {
            tempCompanyActivityData.clear();
            throw new ParsingException("DATASIZE_MISMATCH");
        }

        //
        // Lets copy the sorted set....
        //
        controlActivityRecords = new ControlActivityRecordIf[tempCompanyActivityData
                .size()];

        Iterator<ControlActivityRecord> it = tempCompanyActivityData.iterator();

        int i = 0;

        while (it.hasNext())
        {
            controlActivityRecords[i] = it.next();
            i++;
        }

        return position;
    }

    public int getNumberOfActivities()
    {
        return controlActivityRecords.length;
    }

    public ControlActivityRecordIf getControlerActivityRecord(
            int controlActivityNumber)
    {
        // Indexes into the time-sorted array, where 0 is the earliest record; an index out of
        // range throws ArrayIndexOutOfBoundsException.
        return controlActivityRecords[controlActivityNumber];
    }

    public ControlActivityRecordIf[] getAllControlerActivityRecords()
    {
        // Returns the internal array itself, so changes made by the caller affect this object.
        return controlActivityRecords;
    }

    public int getControllerPointerNewestRecord()
    {
        return controllerPointerNewestRecord;
    }
}
