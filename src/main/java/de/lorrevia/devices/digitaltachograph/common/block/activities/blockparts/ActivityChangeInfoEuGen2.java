package de.lorrevia.devices.digitaltachograph.common.block.activities.blockparts;

import java.nio.ByteBuffer;

/**
 * Same two-byte layout as ActivityChangeInfo; create reads it the same way but returns this
 * subtype.
 */
public class ActivityChangeInfoEuGen2 extends ActivityChangeInfo
{

    /**
     * 
     * Creates a new and initialized object
     * 
     * @param bb A byte buffer with the interpretable data
     * 
     * @return A new object where the data are parsed in
     */
    public static ActivityChangeInfoEuGen2 create(final ByteBuffer bb)
    {

        ActivityChangeInfoEuGen2 ret = new ActivityChangeInfoEuGen2();

        ret.activityChangeInfo = (bb.getShort() & 0x0000FFFF);

        return ret;

    }
}
