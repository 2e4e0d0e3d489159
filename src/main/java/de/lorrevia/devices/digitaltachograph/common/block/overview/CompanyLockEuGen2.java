/*
 * Fills the CompanyLock fields from a ByteBuffer instead of a byte array. Each get call advances
 * the buffer's position, so the fields are read strictly in record order. The record is the
 * 98-byte layout that parseData reads, plus one trailing card-generation byte, so 99 bytes in all.
 */
package de.lorrevia.devices.digitaltachograph.common.block.overview;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.StringHelper;

import java.nio.ByteBuffer;

public class CompanyLockEuGen2 extends CompanyLock
{
    private static final int LENGTH_DRIVER_IDENTIFICATION = 14;
    private static final int LENGTH_NAME = 35;

    private int cardGeneration = 0;

    public CompanyLockEuGen2()
    {

    }

    public static CompanyLockEuGen2 create(ByteBuffer bb) throws ParsingException
    {
        CompanyLockEuGen2 ret = new CompanyLockEuGen2();

        // Masking with 0xffffffffL keeps the 4-byte time unsigned; 0xFFFFFFFF gives 4294967295,
        // not -1.
        ret.lockInTime = bb.getInt() & 0xffffffffL;
        ret.lockOutTime = bb.getInt() & 0xffffffffL;

        // The codepage byte comes before its 35-byte name and selects how that name is decoded.
        ret.companyNameCodepage = bb.get() & 0xff;
        ret.companyName = StringHelper.getISO8859String(bb, LENGTH_NAME, (byte) ret.companyNameCodepage).trim();

        ret.companyAddressCodepage = bb.get() & 0xff;
        ret.companyAddress = StringHelper.getISO8859String(bb, LENGTH_NAME, (byte) ret.companyAddressCodepage).trim();

        ret.cardType = bb.get() & 0xff;
        ret.cardIssuingState = bb.get() & 0xff;

        ret.cardDriverIdentification = StringHelper.getASCIIString(bb, LENGTH_DRIVER_IDENTIFICATION).trim();

        ret.cardReplacementIndex = (char) bb.get();
        ret.cardRenewalIndex = (char) bb.get();

        // The extra generation byte follows the renewal index.
        ret.cardGeneration = bb.get() & 0xff;

        return ret;
    }

    public int getCardGeneration()
    {
        return cardGeneration;
    }
}
