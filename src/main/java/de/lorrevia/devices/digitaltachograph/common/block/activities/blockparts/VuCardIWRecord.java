/*
 * Holds one card insertion/withdrawal record read from a byte buffer. create consumes the fields
 * strictly in wire order, decodes each coded text field with the code page byte read just before
 * it, trims padding, and stores everything in protected fields that the EuGen2 subclass fills
 * through its own create. Getters and setters expose the fields, the index helpers cut the stored
 * card identification by character position, and compareTo orders records by insertion date with
 * the newest first.
 */
package de.lorrevia.devices.digitaltachograph.common.block.activities.blockparts;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.activities.interfaces.VuCardIWRecordIf;
import de.lorrevia.devices.digitaltachograph.common.block.common.OdometerShort;
import de.lorrevia.devices.digitaltachograph.common.block.common.StringHelper;

import java.nio.ByteBuffer;

// CHECKSTYLE:OFF

public class VuCardIWRecord implements Comparable<VuCardIWRecord>, VuCardIWRecordIf
{
    /**
     * Fixed byte lengths of the text fields; they set how far each string read advances the
     * buffer, so changing one shifts every field read after it.
     */
    private static final int LENGTH_NAME       = 35;
    private static final int LENGTH_CARD_NUMBER = 16;
    private static final int LENGTH_VRN         = 13;


    /**
     * Code page byte read just before the surname and handed to the ISO 8859 decoder to select the
     * character set.
     */
    protected int cardHolderSurNameCP                 = 0;
    protected String cardHolderSurName                 = "";

    protected int cardHolderFirstNamesCP              = 0;
    protected String cardHolderFirstNames              = "";

    protected int cardType                            = 0;
    protected int cardIssuingMemberstate                = 0;

    /**
     * At most 16 characters after trimming; the index helpers below depend on character positions
     * within it.
     */
    protected String fullCardIdentification            = "";
    protected long cardExpiryDate                     = 0;
    protected long cardInsertionDate                  = 0;
    protected int vehicleOdometerValueAtInsertion    = 0;

    /**
     * Slot number as read; isDriverSlotInserted tests for 0 and isCoDriverSlotInserted for 1, so
     * any other value makes both false.
     */
    protected int cardSlotNumber                      = 0;
    protected long cardWithdrawalTime                 = 0;

    protected int vehicleOdometerValueAtWithdrawal   = 0;

    protected int prevVehicleInfoVehicleRegistrationNation           = 0;
    protected int prevVehicleInfoVvehicleRegistrationNumberCP        = 0;
    protected String prevVehicleInfoVvehicleRegistrationNumber        = "";
    protected long prevVehicleInfoVcardWithdrawalTime                 = 0;
    /**
     * Only the value 1 counts as manual entries in hasManualEntries; any other value reads as
     * none.
     */
    protected int manualInputFlag             = 0;

    /**
     * Creates a new and initialized object
     * @param bb A byte buffer with the interpretable data
     * @return A new object where the data are parsed in
     * @throws ParsingException Something went wrong while parsing data.
     */
    public static VuCardIWRecord create(final ByteBuffer bb) throws ParsingException {
        // The reads below must follow the byte layout exactly: each get advances the buffer
        // position, so reordering or dropping one misaligns every later field. A buffer that runs
        // out partway through makes ByteBuffer throw BufferUnderflowException.
        VuCardIWRecord ret = new VuCardIWRecord();
        // The mask turns the signed byte into 0..255; the cast back to byte when decoding restores
        // the same bit pattern for the decoder.
        ret.cardHolderSurNameCP = (bb.get() & 0x000000FF);
        ret.cardHolderSurName = StringHelper.getISO8859String(bb, LENGTH_NAME, (byte) ret.cardHolderSurNameCP).trim();

        ret.cardHolderFirstNamesCP = (bb.get() & 0x000000FF);
        ret.cardHolderFirstNames = StringHelper.getISO8859String(bb, LENGTH_NAME, (byte) ret.cardHolderFirstNamesCP).trim();

        ret.cardType = (bb.get() & 0x000000FF);
        ret.cardIssuingMemberstate = (bb.get() & 0x000000FF);
        // The card number has no code page byte and is read as 16 ASCII bytes; trim can leave it
        // shorter than 16 characters, which the index helpers check for.
        ret.fullCardIdentification = StringHelper.getASCIIString(bb, LENGTH_CARD_NUMBER).trim();

        // Four-byte times are masked into a long so values at or above 2^31 stay positive, e.g.
        // 0x80000000 becomes 2147483648 rather than a negative number.
        ret.cardExpiryDate = (bb.getInt() & 0xFFFFFFFFL);
        ret.cardInsertionDate = (bb.getInt() & 0xFFFFFFFFL);

        // The odometer value is read by OdometerShort, which advances the buffer by its own field
        // width.
        ret.vehicleOdometerValueAtInsertion = OdometerShort.parseData(bb);

        ret.cardSlotNumber = (bb.get() & 0x000000FF);
        ret.cardWithdrawalTime = (bb.getInt() & 0xFFFFFFFFL);

        ret.vehicleOdometerValueAtWithdrawal = OdometerShort.parseData(bb);

        // Previous-vehicle block: nation byte, code page byte, then a 13-byte registration number
        // decoded with that code page, then the previous withdrawal time.
        ret.prevVehicleInfoVehicleRegistrationNation = (bb.get() & 0x000000FF);
        ret.prevVehicleInfoVvehicleRegistrationNumberCP = (bb.get() & 0x000000FF);
        ret.prevVehicleInfoVvehicleRegistrationNumber = StringHelper.getISO8859String(bb, LENGTH_VRN, (byte) ret.prevVehicleInfoVvehicleRegistrationNumberCP).trim();

        ret.prevVehicleInfoVcardWithdrawalTime = (bb.getInt() & 0xFFFFFFFFL);
        ret.manualInputFlag = (bb.get() & 0x000000FF);

        return ret;
    }

    /**
     * Walks back from the end while the last character is whitespace or NUL, then cuts there; "AB
     * \0" yields "AB" and an all-blank string yields "". Unlike trim, leading characters are left
     * in place.
     */
    protected String removeEndingWhitspaces(String text) {
        int i = text.length();

        while (i > 0 && (Character.isWhitespace(text.charAt(i - 1)) || text.charAt(i - 1) == '\0')) {
            i--;
        }

        return text.substring(0, i);
    }

    public int getCardHolderSurNameCP()
    {
        return cardHolderSurNameCP;
    }

    /**
     * @param cardHolderSurNameCP The cardHolderSurNameCP to set.
     */
    public void setCardHolderSurNameCP(int cardHolderSurNameCP)
    {
        this.cardHolderSurNameCP = cardHolderSurNameCP;
    }

    public String getCardHolderSurName()
    {
        String retVal = "";

        // Null is mapped to "", so callers always get a string.
        if (cardHolderSurName != null)
            retVal = cardHolderSurName;

        return retVal;
    }

    /**
     * @param cardHolderSurName
     *            The cardHolderSurName to set.
     */
    public void setCardHolderSurName(String cardHolderSurName)
    {
        // Null is stored as "", which keeps the surname non-null for getCardHolderSurName.
        if (cardHolderSurName != null)
            this.cardHolderSurName = cardHolderSurName;
        else
            this.cardHolderSurName = "";
    }

    public int getCardHolderFirstNamesCP()
    {
        return cardHolderFirstNamesCP;
    }

    /**
     * @param cardHolderFirstNamesCP The cardHolderFirstNamesCP to set.
     */
    public void setCardHolderFirstNamesCP(int cardHolderFirstNamesCP)
    {
        this.cardHolderFirstNamesCP = cardHolderFirstNamesCP;
    }

    public String getCardHolderFirstNames()
    {
        String retVal = "";

        if (cardHolderFirstNames != null)
            retVal = cardHolderFirstNames;

        return retVal;
    }

    /**
     * @param cardHolderFirstNames
     *            The cardHolderFirstNames to set.
     */
    public void setCardHolderFirstNames(String cardHolderFirstNames)
    {
        // Same null-to-empty rule as the surname setter.
        if (cardHolderFirstNames != null)
            this.cardHolderFirstNames = cardHolderFirstNames;
        else
            this.cardHolderFirstNames = "";
    }

    public String getFullCardNumber()
    {
        String retVal = "";

        if (fullCardIdentification != null)
            retVal = fullCardIdentification;

        return retVal;
    }

    /**
     * @param fullCardIdentification
     *            The fullCardIdentification to set.
     */
    public void setFullCardIdentification(String fullCardIdentification)
    {
        // Storing "" instead of null matters here: the index helpers call length() on this value.
        if (fullCardIdentification != null)
            this.fullCardIdentification = fullCardIdentification;
        else
            this.fullCardIdentification = "";
    }

    public long getCardExpiryDate()
    {
        return cardExpiryDate;
    }

    /**
     * @param cardExpiryDate
     *            The cardExpiryDate to set.
     */
    public void setCardExpiryDate(long cardExpiryDate)
    {
        this.cardExpiryDate = cardExpiryDate;
    }

    public long getCardInsertionDate()
    {
        return cardInsertionDate;
    }

    /**
     * @param cardInsertionDate
     *            The cardInsertionDate to set.
     */
    public void setCardInsertionDate(long cardInsertionDate)
    {
        this.cardInsertionDate = cardInsertionDate;
    }

    public int getVehicleOdometerValueAtInsertion()
    {
        return vehicleOdometerValueAtInsertion;
    }

    /**
     * @param vehicleOdometerValueAtInsertion
     *            The vehicleOdometerValueAtInsertion to set.
     */
    public void setVehicleOdometerValueAtInsertion(int vehicleOdometerValueAtInsertion)
    {
        this.vehicleOdometerValueAtInsertion = vehicleOdometerValueAtInsertion;
    }

    public int getCardSlotNumber()
    {
        return cardSlotNumber;
    }

    /**
     * @param cardSlotNumber
     *            The cardSlotNumber to set.
     */
    public void setCardSlotNumber(int cardSlotNumber)
    {
        this.cardSlotNumber = cardSlotNumber;
    }

    public long getCardWithdrawalTime()
    {
        return cardWithdrawalTime;
    }

    /**
     * @param cardWithdrawalTime
     *            The cardWithdrawalTime to set.
     */
    public void setCardWithdrawalTime(long cardWithdrawalTime)
    {
        this.cardWithdrawalTime = cardWithdrawalTime;
    }

    public int getVehicleOdometerValueAtWithdrawal()
    {
        return vehicleOdometerValueAtWithdrawal;
    }

    /**
     * @param vehicleOdometerValueAtWithdrawal
     *            The vehicleOdometerValueAtWithdrawal to set.
     */
    public void setVehicleOdometerValueAtWithdrawal(int vehicleOdometerValueAtWithdrawal)
    {
        this.vehicleOdometerValueAtWithdrawal = vehicleOdometerValueAtWithdrawal;
    }

    public int getPrevVehicleInfoVehicleRegistrationNation()
    {
        return prevVehicleInfoVehicleRegistrationNation;
    }

    /**
     * @param prevVehicleInfoVehicleRegistrationNation
     *            The
     *            prevVehicleInfoVehicleRegistrationNation
     *            to set.
     */
    public void setPrevVehicleInfoVehicleRegistrationNation(int prevVehicleInfoVehicleRegistrationNation)
    {
        this.prevVehicleInfoVehicleRegistrationNation = prevVehicleInfoVehicleRegistrationNation;
    }

    public int getPrevVehicleInfoVvehicleRegistrationNumberCP()
    {
        return prevVehicleInfoVvehicleRegistrationNumberCP;
    }

    /**
     * @param prevVehicleInfoVvehicleRegistrationNumberCP
     *            The
     *            prevVehicleInfoVvehicleRegistrationNumberCP
     *            to set.
     */
    public void setPrevVehicleInfoVvehicleRegistrationNumberCP(int prevVehicleInfoVvehicleRegistrationNumberCP)
    {
        this.prevVehicleInfoVvehicleRegistrationNumberCP = prevVehicleInfoVvehicleRegistrationNumberCP;
    }

    public String getPrevVehicleInfoVvehicleRegistrationNumber()
    {
        // Returns the field as stored; setPrevVehicleInfoVvehicleRegistrationNumber stores null
        // unchanged, so this can return null after such a call.
        return prevVehicleInfoVvehicleRegistrationNumber;
    }

    /**
     * @param prevVehicleInfoVvehicleRegistrationNumber
     *            The
     *            prevVehicleInfoVvehicleRegistrationNumber
     *            to set.
     */
    public void setPrevVehicleInfoVvehicleRegistrationNumber(String prevVehicleInfoVvehicleRegistrationNumber)
    {
        this.prevVehicleInfoVvehicleRegistrationNumber = prevVehicleInfoVvehicleRegistrationNumber;
    }

    public long getPrevVehicleInfoVcardWithdrawalTime()
    {
        return prevVehicleInfoVcardWithdrawalTime;
    }

    /**
     * @param prevVehicleInfoVcardWithdrawalTime
     *            The
     *            prevVehicleInfoVcardWithdrawalTime
     *            to set.
     */
    public void setPrevVehicleInfoVcardWithdrawalTime(long prevVehicleInfoVcardWithdrawalTime)
    {
        this.prevVehicleInfoVcardWithdrawalTime = prevVehicleInfoVcardWithdrawalTime;
    }

    public int getManualInputFlag()
    {
        return manualInputFlag;
    }

    /**
     * Compares the raw slot byte; only 0 counts as the driver slot.
     */
    public boolean isDriverSlotInserted()
    {
        boolean retVal = false;

        retVal = (this.cardSlotNumber == 0);

        return retVal;
    }

    public boolean isCoDriverSlotInserted()
    {
        boolean retVal = false;

        retVal = (this.cardSlotNumber == 1);

        return retVal;
    }

    public boolean hasManualEntries()
    {
        boolean retVal = false;

        retVal = (this.manualInputFlag == 1);

        return retVal;
    }

    /**
     * @param manualInputFlag
     *            The manualInputFlag to set.
     */
    public void setManualInputFlag(int manualInputFlag)
    {
        this.manualInputFlag = manualInputFlag;
    }

    /**
     * @return The cardType
     */
    public int getCardType()
    {
        return cardType;
    }

    /**
     * @param cardType
     *            The cardType to set.
     */
    public void setCardType(int cardType)
    {
        this.cardType = cardType;
    }

    /**
     * @return The cardIssuingMemberstate
     */
    public int getCardIssuingMemberstate()
    {
        return cardIssuingMemberstate;
    }

    /**
     * @param CardIssuingMemberstate
     *            The CardIssuingMemberstate to set.
     */
    public void setCardIssuingMemberstate(int CardIssuingMemberstate)
    {
        this.cardIssuingMemberstate = CardIssuingMemberstate;
    }

    public String getFullCardIdentification()
    {
        return fullCardIdentification;
    }

    /**
     * Returns the leading part of the card identification: 13 characters, or 14 when cardType is
     * 1, and "" if the stored string is shorter. For "ABCDEFGHIJKLMNOP" with cardType 1 the result
     * is "ABCDEFGHIJKLMN"; with any other type it is "ABCDEFGHIJKLM".
     */
    public String getCardIdentification()
    {
        String retVal = "";

        int addOn = 0;

        // card type 1 has one more identification character
        if (cardType == 1)
        {
            addOn = 1;
        }

        if (getFullCardIdentification().length() >= LENGTH_VRN + addOn)
        {
            retVal = getFullCardIdentification().substring(0, LENGTH_VRN + addOn);
        }

        return retVal;
    }

    /**
     * Returns the single character at position 15 (the 16th), "P" for "ABCDEFGHIJKLMNOP", or ""
     * when trimming left fewer than 16 characters.
     */
    public String getCardRenewalIndex()
    {
        String retVal = "";

        if (getFullCardIdentification().length() >= LENGTH_CARD_NUMBER)
        {
            retVal = getFullCardIdentification().substring(LENGTH_CARD_NUMBER - 1, LENGTH_CARD_NUMBER);
        }

        return retVal;
    }

    /**
     * Returns position 14 (the 15th character), "O" in the same example, or "" if fewer than 15
     * characters remain.
     */
    public String getCardReplacementIndex()
    {
        String retVal = "";

        if (getFullCardIdentification().length() >= 15)
        {
            retVal = getFullCardIdentification().substring(14, 15);
        }

        return retVal;
    }

    /**
     * Returns position 13 (the 14th character), "N" in the example, but only for card types other
     * than 1; for type 1 that position is already part of getCardIdentification's 14-character
     * result, so "" is returned.
     */
    public String getCardConsecutiveIndex()
    {
        String retVal = "";

        if (cardType != 1)
        {
            if (getFullCardIdentification().length() >= 14)
            {
                retVal = getFullCardIdentification().substring(13, 14);
            }
        }

        return retVal;
    }

    // Later insertion dates sort first
    public int compareTo(VuCardIWRecord obj)
    {
        // Example: this inserted at 200 and obj at 100 gives -1, so this comes first in an
        // ascending sort; equal dates give 0 and the records tie.
        int retVal = 0;

        long objCardInsertionDate = obj.cardInsertionDate;

        if (objCardInsertionDate < this.cardInsertionDate)
        {
            retVal = -1;
        } else if (objCardInsertionDate > this.cardInsertionDate)
        {
            retVal = 1;
        } else
        {
            retVal = 0;
        }

        return retVal;
    }

}
// CHECKSTYLE:ON
