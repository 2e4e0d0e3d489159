/*
 * Parses one GNSS-related record: a four-byte time stamp, then the same four-field card block for
 * the driver slot and for the co-driver slot, then a GNSS place record and an odometer value.
 * create reads all of these in that order from one buffer. It hands the place part to
 * GnssPlaceRecordEuGen2.parseData and the odometer to OdometerShort. The getters return the stored
 * values without conversion.
 */
package de.lorrevia.devices.digitaltachograph.common.block.activities.blockparts;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.OdometerShort;
import de.lorrevia.devices.digitaltachograph.common.block.common.StringHelper;

import java.nio.ByteBuffer;

public class VuGnssAdRecordEuGen2
{
    private static final int LENGTH_CARD_NUMBER = 16;

    protected long timeStamp = 0;

    protected int cardTypeDriverSlot = 0;
    protected int cardIssuingMemberstateDriverSlot = 0;
    protected String fullCardIdentificationDriverSlot = "";
    protected int cardGenerationDriverSlot = 0;

    protected int cardTypeCodriverSlot = 0;
    protected int cardIssuingMemberstateCodriverSlot = 0;
    protected String fullCardIdentificationCodriverSlot = "";
    protected int cardGenerationCodriverSlot = 0;

    /**
     * Stays null until create assigns it, so an object built with the plain constructor returns
     * null from getGnssPlaceRecord.
     */
    protected GnssPlaceRecordEuGen2 gnssPlaceRecord;
    protected int vehicleOdometerValue = 0;

    public static VuGnssAdRecordEuGen2 create(final ByteBuffer bb) throws ParsingException
    {

        VuGnssAdRecordEuGen2 ret = new VuGnssAdRecordEuGen2();

        // The first 4 + 2 × (1 + 1 + 16 + 1) = 42 bytes are read with plain ByteBuffer gets, which
        // throw BufferUnderflowException when the buffer is too short.
        ret.timeStamp = (bb.getInt() & 0xFFFFFFFFL);

        ret.cardTypeDriverSlot = (bb.get() & 0x000000FF);
        ret.cardIssuingMemberstateDriverSlot = (bb.get() & 0x000000FF);
        // Trimming can leave fewer than 16 characters, although 16 bytes are always consumed.
        ret.fullCardIdentificationDriverSlot = StringHelper.getASCIIString(bb, getLengthCardNumber()).trim();
        ret.cardGenerationDriverSlot = (bb.get() & 0x000000FF);

        ret.cardTypeCodriverSlot = (bb.get() & 0x000000FF);
        ret.cardIssuingMemberstateCodriverSlot = (bb.get() & 0x000000FF);
        ret.fullCardIdentificationCodriverSlot = StringHelper.getASCIIString(bb, getLengthCardNumber()).trim();
        ret.cardGenerationCodriverSlot = (bb.get() & 0x000000FF);

        // parseData throws ParsingException when fewer than 11 bytes remain, so a tail that short
        // fails here with a parsing error rather than a buffer underflow.
        ret.gnssPlaceRecord = GnssPlaceRecordEuGen2.parseData(bb);
        ret.vehicleOdometerValue = OdometerShort.parseData(bb);

        return ret;

    }

    public long getTimeStamp()
    {
        return timeStamp;
    }

    public int getCardTypeDriverSlot()
    {
        return cardTypeDriverSlot;
    }

    public int getCardIssuingMemberstateDriverSlot()
    {
        return cardIssuingMemberstateDriverSlot;
    }

    public String getFullCardIdentificationDriverSlot()
    {
        return fullCardIdentificationDriverSlot;
    }

    public int getCardGenerationDriverSlot()
    {
        return cardGenerationDriverSlot;
    }

    public int getCardTypeCodriverSlot()
    {
        return cardTypeCodriverSlot;
    }

    public int getCardIssuingMemberstateCodriverSlot()
    {
        return cardIssuingMemberstateCodriverSlot;
    }

    public String getFullCardIdentificationCodriverSlot()
    {
        return fullCardIdentificationCodriverSlot;
    }

    public int getCardGenerationCodriverSlot()
    {
        return cardGenerationCodriverSlot;
    }

    public GnssPlaceRecordEuGen2 getGnssPlaceRecord()
    {
        return gnssPlaceRecord;
    }

    /**
     * Both card number reads in create use this value, so the driver and co-driver identifications
     * each consume the same 16 bytes.
     */
    public static int getLengthCardNumber()
    {
        return LENGTH_CARD_NUMBER;
    }

    public int getVehicleOdometerValue()
    {
        return vehicleOdometerValue;
    }
}
