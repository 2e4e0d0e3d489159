package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.datarecords;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.GeoCoordinates;
import de.lorrevia.devices.digitaltachograph.common.block.common.OdometerShort;

import java.nio.ByteBuffer;

/** Place record for gen2, extended by the GNSS data */
public class CardPlaceRecordsEuGen2 extends CardPlaceRecords
{
	/**
	 * Minimum byte count checked before any field is read. Fields are consumed from the buffer in
	 * order, so the reads below must keep the record layout.
	 */
	private static final int MIN_EXPECTED_DATASIZE = 21;
	private long gnssTimeStamp;
	private int gnssAccurace;
	private GeoCoordinates gnssGeoCoordinates;

	/**
	 * Parse the data in the bytebuffer and create a new record from it
	 * 
	 * @param bb
	 *            ByteBuffer to get the data from
	 */
	public static CardPlaceRecordsEuGen2 create(final ByteBuffer bb) throws ParsingException
	{
		// A null or short buffer is rejected before anything is read, so its position is unchanged
		// on failure.
		if (bb == null || bb.remaining() < MIN_EXPECTED_DATASIZE)
		{
			throw new ParsingException("DATASIZE_MISMATCH");
		}

		CardPlaceRecordsEuGen2 ret = new CardPlaceRecordsEuGen2();

		// Masking keeps the 32-bit value unsigned: bytes FF FF FF FF give 4294967295, not -1.
		ret.entryTime = bb.getInt() & 0xFFFFFFFFL;
		ret.entryTypeDailyWorkPeriod = bb.get() & 0xFF;
		ret.dailyWorkPeriodCountry = bb.get() & 0xFF;
		ret.dailyWorkPeriodRegion = bb.get() & 0xFF;
		ret.vehicleOdometerValue = OdometerShort.parseData(bb);
		// The GNSS fields follow the odometer and are read after it.
		ret.gnssTimeStamp = bb.getInt() & 0xFFFFFFFFL;
		ret.gnssAccurace = bb.get() & 0xFF;
		ret.gnssGeoCoordinates = GeoCoordinates.parseData(bb);

		return ret;
	}

	public long getGnssTimeStamp()
	{
		return gnssTimeStamp;
	}

	public int getGnssAccurace()
	{
		return gnssAccurace;
	}

	public GeoCoordinates getGnssGeoCoordinates()
	{
		return gnssGeoCoordinates;
	}
}
