/*
 * Parses a fixed 10-byte application identification block: it checks the file id 0x0501 and the
 * length field, then reads the card type id, the card structure version and the company activity
 * record count into fields.
 */
package de.lorrevia.devices.chipcard.annex1b.companycard.elementaryfile;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfApplicationIdentificationCommon;

import java.nio.ByteBuffer;

public class EfApplicationIdentification extends EfApplicationIdentificationCommon {

	private static final int EF_ID = 0x0501;

	// fid - 2
	// tag - 1
	// len - 2
	// EF_DATAlen - 5

	private int DATALEN = 2 + 1 + 2 + 5;

	private int noOfCompanyActivityRecords = 0;

	protected EfApplicationIdentification() {

	}

	public static final EfApplicationIdentification getInstance() {
		return new EfApplicationIdentification();
	}

	@Override
	public int parseData(byte[] data, int start) throws ParsingException {

		if (data == null || data.length != DATALEN) {
			throw new ParsingException("DATASIZE_MISMATCH");
		}

		ByteBuffer bb = ByteBuffer.wrap(data);

		bb.position(start);
		bb.mark();
		//
		// Parsing the FID and doing some verifications
		//

		int fid = bb.getShort();
		if (fid != EF_ID) {
			throw new ParsingException("WRONG_FID_TREP_FOR_EF_APPLICATION_IDENTIFICATION");
		}

		int tag = 0xff & bb.get();

		int len = bb.getShort();

		// len counts only the data bytes, so with the 5-byte header it must be 5; any other value
		// is rejected.
		if (len + 1 + 2 + 2 != DATALEN) {
			throw new ParsingException("DATASIZE_MISMATCH");
		}

		typeOfTachographCardId = 0xff & bb.get();
		cardStructureVersion = 0xffff & bb.getShort();
		noOfCompanyActivityRecords = 0xffff & bb.getShort();

		// Offset just after the last field, e.g. 10 when start is 0.
		return bb.position();

	}

	public int getNoOfCompanyActivityRecords() {
		return noOfCompanyActivityRecords;
	}

}
