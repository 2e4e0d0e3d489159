package de.lorrevia.devices.digitaltachograph.common.block.activities.blockparts;

import de.lorrevia.devices.digitaltachograph.common.block.activities.interfaces.SpecificConditionRecordIf;

import java.nio.ByteBuffer;

/**
 * Five-byte record: an unsigned 32-bit entry time, then one type byte.
 */
public class SpecificConditionRecord implements SpecificConditionRecordIf
{
    protected long entryTime               = 0;

    protected int  specificConditionType   = 0;

    /**
     * 
     * Creates a new and initialized object
     * 
     * @param bb A byte buffer with the interpretable data
     * 
     * @return A new object where the data are parsed in
     */
    public static SpecificConditionRecord create(final ByteBuffer bb)
    {

        // There is no length check, so a short buffer makes a ByteBuffer getter throw
        // BufferUnderflowException. With four bytes left, the time is consumed before get throws.
        SpecificConditionRecord ret = new SpecificConditionRecord();

        ret.entryTime = bb.getInt() & 0xFFFFFFFFL;
        ret.specificConditionType = bb.get() & 0x000000FF;

        return ret;

    }

    public long getEntryTime()
    {
        return entryTime;
    }

    /**
     * @param entryTime
     *            The entryTime to set.
     */
    public void setEntryTime(long entryTime)
    {
        this.entryTime = entryTime;
    }

    public int getSpecificConditionType()
    {
        return specificConditionType;
    }

    /**
     * @param specificConditionType
     *            The specificConditionType to set.
     */
    public void setSpecificConditionType(int specificConditionType)
    {
        this.specificConditionType = specificConditionType;
    }
}
