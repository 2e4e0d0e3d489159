/*
 * Decodes one place record of a daily work period from a ByteBuffer and exposes its fields through
 * the record interface. The static create reads the fields in a fixed order, starting at the
 * buffer's current position and leaving the buffer just past the odometer, so a caller can read
 * consecutive records by calling it repeatedly on one buffer. Setters can change any field after
 * parsing. The two card-number getters derive their strings from the stored full card
 * identification.
 */
package de.lorrevia.devices.digitaltachograph.common.block.activities.blockparts;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.activities.interfaces.VuPlaceDailyWorkPeriodRecordIf;
import de.lorrevia.devices.digitaltachograph.common.block.common.OdometerShort;
import de.lorrevia.devices.digitaltachograph.common.block.common.StringHelper;

import java.nio.ByteBuffer;

/**
 * VuPlaceDailyWorkPeriodRecord implementation
 *
 */
public class VuPlaceDailyWorkPeriodRecord implements VuPlaceDailyWorkPeriodRecordIf {
    /**
     * Number of bytes read for the card identification; the string is trimmed afterwards, so the
     * stored value can be shorter than this.
     */
    private static final int LENGTH_CARD_NUMBER = 16;

    /**
     * A record built with new and no setters reports these defaults of 0 and the empty string.
     */
    protected int cardType = 0;
    protected int cardIssuingMemberstate = 0;
    protected String fullCardIdentification = "";
    protected long entryTime = 0;
    protected int entryTypeDailyWorkPeriod = 0;
    protected int dailyWorkPeriodCountry = 0;
    protected int dailyWorkPeriodRegion = 0;
    protected long vehicleOdometerValue = 0;

    /**
     * Reads 1+1+16+4+1+1+1 = 25 bytes itself, then whatever OdometerShort.parseData consumes; a
     * buffer with fewer bytes left makes the relative get calls throw BufferUnderflowException.
     */
    public static VuPlaceDailyWorkPeriodRecord create(ByteBuffer bb) throws ParsingException {
        VuPlaceDailyWorkPeriodRecord ret = new VuPlaceDailyWorkPeriodRecord();
        // Masking with 0xFF keeps single bytes unsigned, so a byte 0xFF yields 255 rather than -1;
        // the same applies to the later one-byte fields.
        ret.cardType = bb.get() & 0xFF;
        ret.cardIssuingMemberstate = bb.get() & 0xFF;
        // trim strips leading and trailing spaces and control characters, which changes the length
        // that getCardIdentification tests.
        ret.fullCardIdentification = StringHelper.getASCIIString(bb, LENGTH_CARD_NUMBER).trim();
        // The long mask reads the four bytes as unsigned, so an int of -1 becomes 4294967295
        // instead of staying negative.
        ret.entryTime = bb.getInt() & 0xFFFFFFFFL;
        ret.entryTypeDailyWorkPeriod = bb.get() & 0xFF;

        ret.dailyWorkPeriodCountry = bb.get() & 0xFF;
        ret.dailyWorkPeriodRegion = bb.get() & 0xFF;
        ret.vehicleOdometerValue = OdometerShort.parseData(bb);

        return ret;
    }


    @Override
    public int getCardType() {
        return cardType;
    }
    /**
     * Sets the cardType
     *
     * @param cardType The cardType to be set.
     */
    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    @Override
    public int getCardIssuingMemberstate() {
        return cardIssuingMemberstate;
    }
    /**
     * Sets the cardIssuingMemberstate
     *
     * @param cardIssuingMemberstate The cardIssuingMemberstate to be set.
     */
    public void setCardIssuingMemberstate(int cardIssuingMemberstate) {
        this.cardIssuingMemberstate = cardIssuingMemberstate;
    }

    @Override
    public String getFullCardIdentification() {
        return fullCardIdentification;
    }
    /**
     * Sets the fullCardIdentification
     *
     * @param fullCardIdentification The fullCardIdentification to be set.
     */
    public void setFullCardIdentification(String fullCardIdentification) {
        this.fullCardIdentification = fullCardIdentification;
    }

    @Override
    public long getEntryTime() {
        return entryTime;
    }
    /**
     * Sets the entryTime
     *
     * @param entryTime The entryTime to be set.
     */
    public void setEntryTime(long entryTime) {
        this.entryTime = entryTime;
    }

    @Override
    public int getEntryTypeDailyWorkPeriod() {
        return entryTypeDailyWorkPeriod;
    }
    /**
     * Sets the entryTypeDailyWorkPeriod
     *
     * @param entryTypeDailyWorkPeriod The entryTypeDailyWorkPeriod to be set.
     */
    public void setEntryTypeDailyWorkPeriod(int entryTypeDailyWorkPeriod) {
        this.entryTypeDailyWorkPeriod = entryTypeDailyWorkPeriod;
    }

    @Override
    public int getDailyWorkPeriodCountry() {
        return dailyWorkPeriodCountry;
    }
    /**
     * Sets the dailyWorkPeriodCountry
     *
     * @param dailyWorkPeriodCountry The dailyWorkPeriodCountry to be set.
     */
    public void setDailyWorkPeriodCountry(int dailyWorkPeriodCountry) {
        this.dailyWorkPeriodCountry = dailyWorkPeriodCountry;
    }

    @Override
    public int getDailyWorkPeriodRegion() {
        return dailyWorkPeriodRegion;
    }
    /**
     * Sets the dailyWorkPeriodRegion
     *
     * @param dailyWorkPeriodRegion The dailyWorkPeriodRegion to be set.
     */
    public void setDailyWorkPeriodRegion(int dailyWorkPeriodRegion) {
        this.dailyWorkPeriodRegion = dailyWorkPeriodRegion;
    }

    @Override
    public long getVehicleOdometerValue() {
        return vehicleOdometerValue;
    }
    /**
     * Sets the vehicleOdometerValue
     *
     * @param vehicleOdometerValue The vehicleOdometerValue to be set.
     */
    public void setVehicleOdometerValue(long vehicleOdometerValue) {
        this.vehicleOdometerValue = vehicleOdometerValue;
    }

    /**
     * Takes the first 13 characters of the full identification, or the first 14 for card type 1,
     * and returns the empty string when the identification is shorter than that. Example: type 1
     * with 16 characters gives the first 14, and type 2 with 12 characters gives "".
     */
    @Override
    public String getCardIdentification() {
        String retVal = "";
        int addOn = 0;
        // card type 1 carries one more character in its card number
        if (cardType == 1) {
            addOn = 1;
        }
        if (getFullCardIdentification().length() >= (13 + addOn)) {
            retVal = getFullCardIdentification().substring(0, 13 + addOn);
        }
        return retVal;
    }



    /**
     * Returns the stored identification unchanged, but maps null to the empty string; only a
     * setter call can store null, because create always assigns a trimmed string.
     */
    @Override
    public String getFullCardNumber() {
        String retVal = "";

        if (fullCardIdentification != null) {
            retVal = fullCardIdentification;
        }

        return retVal;
    }
}
