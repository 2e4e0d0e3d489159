/*
 * Decodes the 10-byte application identification file of a control card: a 5-byte header of 2-byte
 * file id, one skipped type byte and 2-byte length, then card type, card structure version and the
 * number of control activity records, all read big-endian and unsigned.
 */
package de.lorrevia.devices.chipcard.annex1b.controlcard;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfApplicationIdentificationCommon;

import java.nio.ByteBuffer;

/**
 * Datenklasse f√ºr den EF_APPLICATION_IDENTIFICATION d.h Id: 0X0501
 */
public class EfApplicationIdentification extends
        EfApplicationIdentificationCommon
{
    private static final int EF_ID = 0x0501;

    /**
     * Total expected size, the 5 header bytes plus 5 data bytes.
     */
    private int DATALEN = 10;

    private int noOfControlActivityRecords = 0;

    protected EfApplicationIdentification()
    {
        super();
    }

    public static final EfApplicationIdentification getInstance()
    {
        return new EfApplicationIdentification();

    }

    /**
     * Returns the buffer position after the last field, which is 10 when parsing starts at 0.
     */
    public int parseData(byte[] efdata, int position) throws ParsingException
    {
        if (efdata == null || efdata.length != DATALEN)
        {
            throw new ParsingException("DATASIZE_MISMATCH");
        }
        ByteBuffer bb = ByteBuffer.wrap(efdata);
        bb.position(position);

        bb.mark();
        int fid = bb.getShort() & 0xFFFF;

        if (fid != EF_ID)
        {
            throw new ParsingException(
                    "WRONG_FID_TREP_FOR_EF_APPLICATION_IDENTIFICATION");
        }
        // skip the file type byte
        bb.get();
        int len = bb.getShort() & 0xFFFF;
        // The length field counts only the data bytes, so it must be 5: 5 + 5 header bytes = 10.
        if (len + 5 != DATALEN)
        {
            throw new ParsingException("DATASIZE_MISMATCH");
        }
        typeOfTachographCardId = bb.get() & 0xFF;
        cardStructureVersion = bb.getShort() & 0xFFFF;
        // This count later sets the record cap for EfControlerActivityData.
        noOfControlActivityRecords = bb.getShort() & 0xFFFF;

        return bb.position();
    }

    public int getNoOfControlActivityRecords()
    {
        return noOfControlActivityRecords;
    }

}
