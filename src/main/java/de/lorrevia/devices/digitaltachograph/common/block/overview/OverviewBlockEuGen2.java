/*
 * Parses a second-generation overview block into the fields inherited from OverviewBlock, reading
 * a ByteBuffer in order instead of using the state machine. After a two-byte SID/TREP check, each
 * section starts with a record header read by RecordArray.read; certificate and signature sizes
 * and the lock and control counts come from those headers, and requireRemaining checks them
 * against the bytes left. Other fields have fixed widths and are read without a check. The whole
 * block is copied into blockData for getSignatureData.
 */
package de.lorrevia.devices.digitaltachograph.common.block.overview;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.RecordArray;
import de.lorrevia.devices.digitaltachograph.common.block.common.RecordType;
import de.lorrevia.devices.digitaltachograph.common.block.common.StringHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class OverviewBlockEuGen2 extends OverviewBlock {

	private static final int SID_TREP = 0x7621;
	private static final int LENGTH_VIN = 17;
	private static final int LENGTH_VRN = 13;
	private static final int LENGTH_CARD_IDENTIFICATION = 14;
	private static final int LENGTH_NAME = 35;

	protected int cardGeneration = 0;
	
	public OverviewBlockEuGen2() {
		super(true);
	}

	@Override
	public int parseData(byte[] data, int start) throws ParsingException {
		ByteBuffer bb = ByteBuffer.wrap(data);
		bb.position(start);
		bb.mark();

		// ByteBuffer reads big-endian by default, so bytes 0x76 0x21 give 0x7621.
		int sidTrep = bb.getShort();
		if (sidTrep != SID_TREP) {
			throw new ParsingException("WRONG_SID_TREP_FOR_OVERVIEWBLOCK");
		}

		RecordArray record;

		record = RecordArray.read(bb, RecordType.MEMBER_STATE_CERTIFICATE);
		// A size larger than the bytes left throws DATASIZE_MISMATCH before the array is
		// allocated.
		requireRemaining(bb, record.getRecordSize());
		memberStateCertificateSize = record.getRecordSize();
		memberStateCertificate = new byte[record.getRecordSize()];
		bb.get(memberStateCertificate);

		record = RecordArray.read(bb, RecordType.VU_CERTIFICATE);
		requireRemaining(bb, record.getRecordSize());
		vuCertificateSize = record.getRecordSize();
		vuCertificate = new byte[record.getRecordSize()];
		bb.get(vuCertificate);

		record = RecordArray.read(bb, RecordType.VEHICLE_IDENTIFICATION_NUMBER);
		// record not used here

		vin = StringHelper.getASCIIString(bb, LENGTH_VIN).trim();

		record = RecordArray.read(bb, RecordType.VEHICLE_REGISTRATION_NUMBER);
		
		// The nation is not read from this record; it stays 0 so updateRegistrationNation can fill
		// it later.
		vrnNation = 0;
		vrnCodePage = bb.get();
		vrn = StringHelper.getISO8859String(bb, LENGTH_VRN, (byte) vrnCodePage).trim();

		record = RecordArray.read(bb, RecordType.CURRENT_DATE_TIME);
		// Masking keeps the 32-bit value unsigned: bytes FF FF FF FF give 4294967295, not -1.
		currentDateTime = bb.getInt() & 0xFFFFFFFFL;

		record = RecordArray.read(bb, RecordType.VU_DOWNLOADABLE_PERIOD);
		minDownloadablePeriod = bb.getInt() & 0xFFFFFFFFL;
		maxDownloadablePeriod = bb.getInt() & 0xFFFFFFFFL;

		record = RecordArray.read(bb, RecordType.CARD_SLOTS_STATUS);
		cardSlotStatus = bb.get() & 0xFF;

		// This one record covers downloading time, card type, issuing state, driver
		// identification, both indexes, card generation and the company name, with no further
		// headers in between.
		record = RecordArray.read(bb, RecordType.VU_DOWNLOAD_ACTIVITY_DATA);
		downloadingTime = bb.getInt() & 0xFFFFFFFFL;

		cardType = bb.get() & 0xFF;
		cardIssuingState = bb.get() & 0xFF;

		cardDriverIdentification = StringHelper.getASCIIString(bb, LENGTH_CARD_IDENTIFICATION).trim();
		cardReplacementIndex = (char) bb.get();
		cardRenewalIndex = (char) bb.get();
		cardGeneration = bb.get() & 0xFF;

		companyNameCodepage = bb.get() & 0xFF;
		companyName = StringHelper.getISO8859String( bb,  LENGTH_NAME, (byte) companyNameCodepage).trim();
		companyName = (removeEndingWhitspaces(companyName)).trim();

		record = RecordArray.read(bb,RecordType.VU_COMPANY_LOCKS_RECORD);
		// A count larger than the bytes left is rejected before any lock is read.
		requireRemaining(bb, record.getNoOfRecords());
		numberOfCompanyLocks = record.getNoOfRecords();
		companyLocks = new ArrayList<>();
		for (int i = 0; i < numberOfCompanyLocks; i++) {
			companyLocks.add(CompanyLockEuGen2.create(bb));
		}

		record = RecordArray.read(bb, RecordType.VU_CONTROL_ACTIVITY_RECORD);
		requireRemaining(bb, record.getNoOfRecords());
		numberOfControls = record.getNoOfRecords();
		controlActivities = new ControlActivity[numberOfControls];
		for (int i = 0; i < numberOfControls; i++) {
			// Unlike the base parser, controls are stored in the order they appear in the data.
			controlActivities[i] = ControlActivityEuGen2.create(bb);
		}

		record = RecordArray.read(bb, RecordType.SIGNATURE);
		requireRemaining(bb, record.getRecordSize());
		signature = new byte[record.getRecordSize()];
		bb.get(signature);

		// The buffer ends just past the signature, so this copies the whole block from start and
		// leaves the position at its end again.
		blockData = new byte[bb.position() - start];
		bb.position(start);
		bb.get(blockData);

		dataParsed = true;
		return bb.position();
	}

	public int getCardGeneration() {
		return cardGeneration;
	}

	private static void requireRemaining(ByteBuffer bb, long length) throws ParsingException {
		if (length < 0 || length > bb.remaining()) {
			throw new ParsingException("DATASIZE_MISMATCH");
		}
	}

    @Override
    public byte[] getSignatureData() {
        // skip SID/TREP and both certificate records; exclude the signature record (record headers are 5 bytes)
        int startPos = 7 + vuCertificateSize + 5 + memberStateCertificateSize;

        // Continuing the example, a 1000-byte block with a 64-byte signature gives 1000 - 412 - 5
        // - 64 = 519 signed bytes.
        int size = blockData.length - startPos - 5 - signature.length;
        byte[] ret = new byte[size];
        System.arraycopy(blockData, startPos, ret, 0, size);
        return ret;
    }

}
