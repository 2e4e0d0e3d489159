package de.lorrevia.devices.digitaltachograph.common.block.activities.blockparts;

import java.nio.ByteBuffer;

/**
 * Same five-byte layout and parse steps as SpecificConditionRecord; only the returned type
 * differs.
 */
public class SpecificConditionRecordEuGen2 extends SpecificConditionRecord
{

    /**
     * 
     * Creates a new and initialized object
     * 
     * @param bb
     *            A byte buffer with the interpretable data
     * @return A new object where the data are parsed in
     */
    public static SpecificConditionRecordEuGen2 create(final ByteBuffer bb)
    {

        SpecificConditionRecordEuGen2 ret = new SpecificConditionRecordEuGen2();

        ret.entryTime = bb.getInt() & 0xFFFFFFFFL;
        ret.specificConditionType = bb.get() & 0x000000FF;

        return ret;

    }
}
