package de.lorrevia.devices.digitaltachograph.common.block.activities.blockparts;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.GeoCoordinates;

import java.nio.ByteBuffer;

// CHECKSTYLE:OFF
public class GnssPlaceRecordEuGen2
{
    private static final String LOG_MSG_DATASIZE_MISMATCH = "DATASIZE_MISMATCH";
    private static final int LENGTH_RECORD = 11;

    protected long             timeStamp       = 0;

    protected int              gnssAccurancy   = 0;

    /**
     * A default-constructed record returns this empty instance rather than null.
     */
    protected GeoCoordinates   geoCoordinate   = new GeoCoordinates();

    public GnssPlaceRecordEuGen2()
    {
    }

    
    /**
     * Parses the data from a ByteBuffer
     * 
     * @param bb
     *            The {@code ByteBuffer bb}
     * @return A new object
     * @throws ParsingException
     *             If the length of the structure does not match the remainig
     *             bytes
     */
    public static GnssPlaceRecordEuGen2 parseData(ByteBuffer bb) throws ParsingException
    {
        // The full 11 bytes are checked up front, so a short buffer throws ParsingException before
        // any byte is consumed.
        if (bb.remaining() < LENGTH_RECORD) {
            throw new ParsingException(LOG_MSG_DATASIZE_MISMATCH);
        }

        GnssPlaceRecordEuGen2 record = new GnssPlaceRecordEuGen2();

        // Unsigned 32-bit read held in a long: bytes FF FF FF FF give 4294967295, not -1.
        record.timeStamp = bb.getInt() & 0xFFFFFFFFL;
        record.gnssAccurancy = bb.get() & 0xFF;
        record.geoCoordinate = GeoCoordinates.parseData(bb);

        return record;
    }


    public long getTimeStamp()
    {
        return timeStamp;
    }

    public int getGnssAccurancy()
    {
        return gnssAccurancy;
    }

    public GeoCoordinates getGeoCoordinate()
    {
        return geoCoordinate;
    }

}
// CHECKSTYLE:ON
