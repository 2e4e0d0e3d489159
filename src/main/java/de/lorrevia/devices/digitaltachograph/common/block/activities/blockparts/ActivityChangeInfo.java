/*
 * Decodes one 16-bit activity change word into bit fields. create reads two bytes into a single
 * unsigned int, and every accessor masks and shifts that one stored value: bit 15 is the slot, bit
 * 14 the driving type, bit 13 the card state, bits 12–11 the activity and bits 10–0 the time of
 * change. The boolean helpers only compare the extracted bit with 0 or 1, and compareTo orders
 * objects by the raw word.
 */
package de.lorrevia.devices.digitaltachograph.common.block.activities.blockparts;

import de.lorrevia.devices.digitaltachograph.common.block.activities.interfaces.ActivityChangeInfoIf;

import java.nio.ByteBuffer;

// CHECKSTYLE:OFF

public class ActivityChangeInfo implements ActivityChangeInfoIf, Comparable<ActivityChangeInfo>
{

    protected int                activityChangeInfo              = 0;

    /**
     * 
     * Creates a new and initialized object
     * 
     * @param bb
     *            A byte buffer with the interpretable data
     * @return A new object where the data are parsed in
     */
    public static ActivityChangeInfo create(final ByteBuffer bb)
    {

        ActivityChangeInfo ret = new ActivityChangeInfo();

        // Masking with 0xFFFF keeps the word unsigned (0..65535), so the right shifts below never
        // pull in sign bits. getShort advances the buffer by two bytes and throws
        // BufferUnderflowException if fewer remain.
        ret.activityChangeInfo = (bb.getShort() & 0x0000FFFF);

        return ret;

    }

    public int getSlotUsed()
    {
        int retVal = 0;

        retVal = (this.activityChangeInfo & 0x00008000) >> 15;

        return retVal;
    }

    public boolean isDriverSlotUsed()
    {
        boolean retVal = false;

        retVal = (getSlotUsed() == 0);

        return retVal;
    }

    public boolean isCoDriverSlotUsed()
    {
        boolean retVal = false;

        retVal = (getSlotUsed() == 1);

        return retVal;
    }

    public int getDrivingType()
    {
        int retVal = 0;

        retVal = (this.activityChangeInfo & 0x00004000) >> 14;

        return retVal;
    }

    public boolean isSingleDriving()
    {
        boolean retVal = false;

        retVal = (getDrivingType() == 0);

        return retVal;
    }

    public boolean isCrewDriving()
    {
        boolean retVal = false;

        retVal = (getDrivingType() == 1);

        return retVal;
    }

    public int getCardState()
    {
        int retVal = 0;

        retVal = (this.activityChangeInfo & 0x00002000) >> 13;

        return retVal;
    }

    public boolean isCardInserted()
    {
        boolean retVal = false;

        retVal = (getCardState() == 0);

        return retVal;
    }

    public int getActivity()
    {
        int retVal = 0;

        // Two-bit field with range 0..3; for the word 0x9A3C, 0x9A3C & 0x1800 = 0x1800, and
        // shifting right by 11 gives 3.
        retVal = (this.activityChangeInfo & 0x00001800) >> 11;

        return retVal;
    }

    /**
     * Low 11 bits, range 0..2047; for the word 0x9A3C the result is 0x23C = 572.
     */
    public int getTimeOfChange()
    {
        int retVal = 0;

        // 11 bits to the right
        retVal = this.activityChangeInfo & 0x000007FF;

        return retVal;
    }

    @Override
    public int compareTo(ActivityChangeInfo o)
    {
        Integer activityChangeInfo1 = this.activityChangeInfo;
        Integer activityChangeInfo2 = o.activityChangeInfo;

        // Compares the raw word, so the slot bit decides first, then driving type, card state and
        // activity, and time only last; a co-driver word with time 0 sorts after any driver-slot
        // word.
        return activityChangeInfo1.compareTo(activityChangeInfo2);
    }

    public int getActivityChangeInfoValue()
    {
        return this.activityChangeInfo;
    }

    public int getIndex()
    {
        return 0;
    }

}
// CHECKSTYLE:ON
