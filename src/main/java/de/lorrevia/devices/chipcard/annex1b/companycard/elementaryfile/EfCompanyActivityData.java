/*
 * Parses the company activity data file as a state machine. States 0 to 2 step over the file id
 * and tag, the length field and the newest-record pointer. State 3 then parses one 46-byte
 * CompanyActivityRecord per pass until the data or maxActivityRecords runs out. Each state moves
 * position by datalen[state]. Records are gathered in a TreeSet and copied to
 * companyActivityRecords, which the getters expose, only when the whole array was consumed.
 */
package de.lorrevia.devices.chipcard.annex1b.companycard.elementaryfile;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.companycard.elementaryfile.efrecords.CompanyActivityRecord;
import de.lorrevia.devices.chipcard.annex1b.companycard.elementaryfile.efrecords.CompanyActivityRecordIf;
import de.lorrevia.devices.chipcard.common.EfCommon;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * This ef contains a state machine that is used for parsing the contained
 * records
 * 
 */
public class EfCompanyActivityData extends EfCommon {

	private static final String CLASSNAME = EfCompanyActivityData.class.getName();
	private Logger logger = Logger.getLogger(CLASSNAME);

	private static final int EF_ID = 0x050d;

	private static final int ID_COMPANY_POINTER_NEWEST_RECORD = 2;
	private static final int ID_COMPANY_ACTIVITY_RECORD = 3;
	private static final int ID_END = 4;

	/**
	 * Byte widths indexed by state: 3 for file id plus tag, 2 for length, 2 for the pointer, 46
	 * per record.
	 */
	private static final int[] datalen = { 3, 2, 2, 46 };

	private static final int BASE_SIZE = datalen[0] + datalen[1] + datalen[2];

	private static final int ADDON_BASE_SIZE = datalen[ID_COMPANY_ACTIVITY_RECORD];

	public int recordCounter = 0;
	public int companyPointerNewestRecord = 0;

	protected int maxActivityRecords = 0;

	CompanyActivityRecordIf[] companyActivityRecords = new CompanyActivityRecordIf[0];

	public EfCompanyActivityData(int maxActivityRecords) {
		logger.entering(CLASSNAME, "EfCompanyActivityData");
		this.maxActivityRecords = maxActivityRecords;

		logger.exiting(CLASSNAME, "EfCompanyActivityData");
	}

	public CompanyActivityRecordIf[] getAllCompanyerActivityRecords() {
		return companyActivityRecords;
	}

	public CompanyActivityRecordIf getCompanyActivityRecord(int companyActivityNumber) {
		return companyActivityRecords[companyActivityNumber];
	}

	public int getCompanyPointerNewestRecord() {
		return companyPointerNewestRecord;
	}

	public int getNumberOfActivities() {
		return companyActivityRecords.length;
	}

	@Override
	public int parseData(byte[] data, int parseposition) throws ParsingException {

		// Parser specific properties

		boolean error = false;
		int state = 0;
		int oldstate = state;
		int position = parseposition;
		// BASE_SIZE is 7, so e.g. a 99-byte array holds (99 - 7) / 46 = 2 records; more than
		// maxActivityRecords is rejected before any parsing.
		if ((data.length - BASE_SIZE) / ADDON_BASE_SIZE > maxActivityRecords) {
			throw new ParsingException("DATASIZE_MISMATCH");
		}

		// The TreeSet orders records by CompanyActivityRecord.compareTo, by activity time then
		// file order, so the final array is time-sorted rather than in card order.
		TreeSet<CompanyActivityRecord> tempCompanyActivityData = new TreeSet<CompanyActivityRecord>();

		int index = 0;

		// Parsing loop

		while (state != ID_END && error == false) {

			oldstate = state;

			switch (state) {
			case 0:
				//
				// The first state parses and checks the FID of this
				//
				fid = Convert.convertUnsignedByteArrayToInt(data, position, 2);
				if (fid != EF_ID) {
					error = true;
				}
				state = 1;
				break;
			case 1:
				//
				// The second state parses and checks the LEN(GTH) of this
				//
				len = Convert.convertUnsignedByteArrayToInt(data, position, 2);
				// The check uses the array size, not len: it must be 7 plus a whole number of
				// 46-byte records.
				if ((data.length - BASE_SIZE) % ADDON_BASE_SIZE != 0) {
					error = true;
				}
				state = ID_COMPANY_POINTER_NEWEST_RECORD;
				break;
			case ID_COMPANY_POINTER_NEWEST_RECORD:
				companyPointerNewestRecord = Convert.convertUnsignedByteArrayToInt(data, position, datalen[state]);
				// A file of the header alone holds no record.
				state = (position + datalen[state] < data.length) ? ID_COMPANY_ACTIVITY_RECORD : ID_END;
				break;
			case ID_COMPANY_ACTIVITY_RECORD:
				//
				// The fourth state parses one activity record at a time
				//
				CompanyActivityRecord companyActivityRecord = new CompanyActivityRecord(index++);

				companyActivityRecord.parseData(data, position, position + ADDON_BASE_SIZE);

				tempCompanyActivityData.add(companyActivityRecord);

				// Another record follows only while bytes remain and the cap is not reached; e.g.
				// for 99 bytes, records start at 7 and 53, and 53 + 46 = 99 ends the loop.
				if ((position + ADDON_BASE_SIZE < data.length) && tempCompanyActivityData.size() < maxActivityRecords) {
					state = ID_COMPANY_ACTIVITY_RECORD;
				} else {
					state = ID_END;
				}
				break;
			}

			// Advance by the width of the state just handled, not the one chosen next.
			int increase = datalen[oldstate];

			position += increase;
		}

		// Setting error only ends the loop; it is this check that raises an exception when
		// position does not land exactly on the end of data.
		if (position != data.length) {
			tempCompanyActivityData.clear();
			throw new ParsingException("DATASIZE_MISMATCH");
		}

		companyActivityRecords = new CompanyActivityRecordIf[tempCompanyActivityData.size()];

		Iterator<CompanyActivityRecord> it = tempCompanyActivityData.iterator();
		int i = 0;
		while (it.hasNext()) {
			companyActivityRecords[i] = it.next();
			i++;
		}
		return position;
	}

}
