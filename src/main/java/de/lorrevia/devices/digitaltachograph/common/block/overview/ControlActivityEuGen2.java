/*
 * Fills the ControlActivity fields from a ByteBuffer, one get call per field, in record order. The
 * card number is read as a 14-character identification plus two index characters, and a generation
 * byte sits before the two download-period times. The record is 32 bytes, one more than
 * parseData's 31.
 */
package de.lorrevia.devices.digitaltachograph.common.block.overview;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.StringHelper;

import java.nio.ByteBuffer;

public class ControlActivityEuGen2 extends ControlActivity
{
    private static final int LENGTH_CARD_IDENTIFICATION = 14;

    private int cardGeneration = 0;

    public ControlActivityEuGen2()
    {

    }

    public static ControlActivityEuGen2 create(ByteBuffer bb) throws ParsingException
    {
        ControlActivityEuGen2 ret = new ControlActivityEuGen2();

        ret.controlType = bb.get() & 0xff;
        ret.controlTime = bb.getInt() & 0xffffffffL;

        ret.cardType = bb.get() & 0xff;
        ret.cardIssuingState = bb.get() & 0xff;

        // fullCardNumber is not set here and keeps its initial empty string.
        ret.cardDriverIdentification = StringHelper.getASCIIString(bb, LENGTH_CARD_IDENTIFICATION).trim();

        ret.cardReplacementIndex = (char) bb.get();
        ret.cardRenewalIndex = (char) bb.get();

        // Reading this byte shifts both download-period times by one byte, so it must stay in this
        // position.
        ret.cardGeneration = bb.get() & 0xff;

        ret.downloadPeriodBeginTime = bb.getInt() & 0xffffffffL;
        ret.downloadPeriodEndTime = bb.getInt() & 0xffffffffL;

        return ret;
    }

    public int getCardGeneration()
    {
        return cardGeneration;
    }
}
