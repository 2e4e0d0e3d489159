/*
 * Parses the second-generation layout of the daily work period place record. It has the same
 * fields as the base record, plus a card generation byte after the card identification and a GNSS
 * place record after the odometer.
 */
package de.lorrevia.devices.digitaltachograph.common.block.activities.blockparts;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.OdometerShort;
import de.lorrevia.devices.digitaltachograph.common.block.common.StringHelper;

import java.nio.ByteBuffer;

/**
 * VuPlaceDailyWorkPeriodRecord implementation
 *
 */
public class VuPlaceDailyWorkPeriodRecordEuGen2 extends VuPlaceDailyWorkPeriodRecord {
    private static final int LENGTH_CARD_NUMBER = 16;

    protected int cardGeneration = 0;
    protected GnssPlaceRecordEuGen2 entryGnssPlaceRecord;


    /**
     * The base create cannot be reused, because the extra byte sits between the card
     * identification and the entry time and shifts every later field by one.
     */
    public static VuPlaceDailyWorkPeriodRecordEuGen2 create(ByteBuffer bb) throws ParsingException {
        VuPlaceDailyWorkPeriodRecordEuGen2 ret = new VuPlaceDailyWorkPeriodRecordEuGen2();
        ret.cardType = bb.get() & 0xFF;
        ret.cardIssuingMemberstate = bb.get() & 0xFF;
        ret.fullCardIdentification = StringHelper.getASCIIString(bb, LENGTH_CARD_NUMBER).trim();
        ret.cardGeneration = bb.get() & 0xFF;
        ret.entryTime = bb.getInt() & 0xFFFFFFFFL;
        ret.entryTypeDailyWorkPeriod = bb.get() & 0xFF;

        ret.dailyWorkPeriodCountry = bb.get() & 0xFF;
        ret.dailyWorkPeriodRegion = bb.get() & 0xFF;
        ret.vehicleOdometerValue = OdometerShort.parseData(bb);
        // Reads from where the odometer left the buffer, so this record consumes whatever
        // GnssPlaceRecordEuGen2.parseData takes on top of the base layout plus one byte.
        ret.entryGnssPlaceRecord = GnssPlaceRecordEuGen2.parseData(bb);

        return ret;
    }



}
