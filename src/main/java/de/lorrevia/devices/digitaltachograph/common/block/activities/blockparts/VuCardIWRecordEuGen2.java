/*
 * Parses the second-generation variant of the card insertion/withdrawal record into the fields
 * inherited from VuCardIWRecord. The layout matches the base record except for two extra bytes: a
 * card generation byte right after the 16-byte card number, and a VU generation byte just before
 * the manual input flag. Each record therefore consumes two bytes more than the base create.
 * Getters, index helpers and compareTo are inherited unchanged, apart from getCardGeneration.
 */
package de.lorrevia.devices.digitaltachograph.common.block.activities.blockparts;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.OdometerShort;
import de.lorrevia.devices.digitaltachograph.common.block.common.StringHelper;

import java.nio.ByteBuffer;

public class VuCardIWRecordEuGen2 extends VuCardIWRecord
{
    private static final int LENGTH_NAME       = 35;
    private static final int LENGTH_CARD_NUMBER = 16;
    private static final int LENGTH_VRN         = 13;

    protected int cardGeneration                      = 0;
    protected int vuGeneration                        = 0;

    /**
     * Creates a new and initialized object
     * @param bb A byte buffer with the interpretable data
     * @return A new object where the data are parsed in
     * @throws ParsingException Something went wrong while parsing data.
     */
    public static VuCardIWRecordEuGen2 create(final ByteBuffer bb) throws ParsingException
    {
        // The reads must stay in this order; parsing with the base create would leave the
        // generation bytes unread and shift every later field by one byte.
        VuCardIWRecordEuGen2 ret = new VuCardIWRecordEuGen2();

        ret.cardHolderSurNameCP = (bb.get() & 0x000000FF);
        ret.cardHolderSurName = StringHelper.getISO8859String(bb, LENGTH_NAME, (byte) ret.cardHolderSurNameCP).trim();

        ret.cardHolderFirstNamesCP = (bb.get() & 0x000000FF);
        ret.cardHolderFirstNames = StringHelper.getISO8859String(bb, LENGTH_NAME, (byte) ret.cardHolderFirstNamesCP).trim();

        ret.cardType = (bb.get() & 0x000000FF);
        ret.cardIssuingMemberstate = (bb.get() & 0x000000FF);
        ret.fullCardIdentification = StringHelper.getASCIIString(bb, LENGTH_CARD_NUMBER).trim();
        // Read directly after the card number and before the expiry date, masked to 0..255.
        ret.cardGeneration = (bb.get() & 0x000000FF);

        ret.cardExpiryDate = (bb.getInt() & 0xFFFFFFFFL);
        ret.cardInsertionDate = (bb.getInt() & 0xFFFFFFFFL);

        ret.vehicleOdometerValueAtInsertion = OdometerShort.parseData(bb);

        ret.cardSlotNumber = (bb.get() & 0x000000FF);
        ret.cardWithdrawalTime = (bb.getInt() & 0xFFFFFFFFL);

        ret.vehicleOdometerValueAtWithdrawal = OdometerShort.parseData(bb);

        ret.prevVehicleInfoVehicleRegistrationNation = (bb.get() & 0x000000FF);
        ret.prevVehicleInfoVvehicleRegistrationNumberCP = (bb.get() & 0x000000FF);
        ret.prevVehicleInfoVvehicleRegistrationNumber = StringHelper.getISO8859String(bb, LENGTH_VRN, (byte) ret.prevVehicleInfoVvehicleRegistrationNumberCP).trim();

        ret.prevVehicleInfoVcardWithdrawalTime = (bb.getInt() & 0xFFFFFFFFL);
        // Sits between the previous withdrawal time and the manual input flag; it is stored but no
        // getter in this class returns it.
        ret.vuGeneration = (bb.get() & 0x000000FF);
        ret.manualInputFlag = (bb.get() & 0x000000FF);
         
        return ret;
    }

    /**
     * Returns the byte read after the card number, 0..255, or 0 if create was never used.
     */
    @Override
    public int getCardGeneration()
    {
        return cardGeneration;
    }

}
