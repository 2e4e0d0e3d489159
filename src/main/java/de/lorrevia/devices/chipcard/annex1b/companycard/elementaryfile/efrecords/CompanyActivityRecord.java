/*
 * Holds one 46-byte company activity record and decodes it field by field. parseData walks a state
 * machine whose state indexes datalen for each field's width, storing activity type, activity
 * time, card type, issuing member state, card number, registration nation, codepage and number,
 * and the download period bounds. compareTo orders records by activity time and then by the index
 * given at construction, which is how a TreeSet of them keeps file order among equal times.
 */
package de.lorrevia.devices.chipcard.annex1b.companycard.elementaryfile.efrecords;

import de.epsilon.tools.conversion.Convert;
import de.epsilon.tools.conversion.ISO8859;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;

import java.util.logging.Logger;

/**
 * This record is parsed field by field by a state machine
 * 
 */
public class CompanyActivityRecord implements CompanyActivityRecordIf, Comparable<CompanyActivityRecord> {

	private static final String CLASSNAME = CompanyActivityRecord.class.getName();
	private Logger logger = Logger.getLogger(CLASSNAME);

	/**
	 * Sum of datalen, 46 bytes; parseData requires at least this much between start and end.
	 */
	private static final int EXPECTED_LENGTH = 0x2e;

	private static final int ID_COMPANY_ACTIVITY_TYPE = 0;
	private static final int ID_COMPANY_ACTIVITY_DATE = 1;
	private static final int ID_CARD_TYPE = 2;
	private static final int ID_CARD_ISSUING_MEMBERSTATE = 3;
	private static final int ID_CARD_NUMBER = 4;
	private static final int ID_VEHICLE_REGISTRATION_NATION = 5;
	private static final int ID_REGISTRATION_NUMBER = 6;
	private static final int ID_DOWNLOAD_PERIOD_BEGIN = 7;
	private static final int ID_DOWNLOAD_PERIOD_END = 8;
	private static final int ID_END = 9;

	/**
	 * The trailing numbers on these fields are cumulative byte offsets where each field ends
	 * inside the record.
	 */
	int companyActivityType = 0; // 1

	long companyActivityTime = 0; // 5

	int cardType = 0; // 6

	int cardIssuingMemberState = 0; // 7

	String cardNumber = ""; // 23

	int vrnNation = 0; // 24

	byte vrnCodepage = 0; // 25

	String vrn = ""; // 38

	long downloadPeriodBegin = 0; // 42

	long downloadPeriodEnd = 0; // 46

	int index = 0;

	/**
	 * Field widths in parse order, indexed by the ID_ constants; the registration number's 14
	 * bytes include one codepage byte.
	 */
	int[] datalen = { 1, 4, 1, 1, 16, 1, 14, 4, 4 };

	public CompanyActivityRecord(int index) {
		logger.entering(CLASSNAME, "CalibrationRecord");
		this.index = index;
		logger.exiting(CLASSNAME, "CalibrationRecord");
	}

	@Override
	public int compareTo(CompanyActivityRecord companyActivityRecord) {
		int retVal = 0;
		if ( companyActivityTime < companyActivityRecord.companyActivityTime) {
			retVal = -1;
		} else if (companyActivityTime > companyActivityRecord.companyActivityTime) {
			retVal = 1;
		} else {
			// Equal times fall back to index, and equal indexes give 1, so this never returns 0;
			// records built with distinct indexes are thus never merged as duplicates in a
			// TreeSet.
			if (index < companyActivityRecord.index) {
				retVal = -1;
			} else {
				retVal = 1;
			}
		}

		return retVal;
	}

	@Override
	public int getCardIssuingMemberState() {
		return cardIssuingMemberState;
	}

	@Override
	public String getCardNumber() {
		return cardNumber;
	}

	@Override
	public int getCardType() {
		return cardType;
	}

	@Override
	public long getCompanyActivityTime() {
		return companyActivityTime;
	}

	@Override
	public int getCompanyActivityType() {
		return companyActivityType;
	}

	public int[] getDatalen() {
		return datalen;
	}

	@Override
	public long getDownloadPeriodBegin() {
		return downloadPeriodBegin;
	}

	@Override
	public long getDownloadPeriodEnd() {
		return downloadPeriodEnd;
	}

	@Override
	public String getVrn() {
		return vrn;
	}

	@Override
	public byte getVrnCodepage() {
		return vrnCodepage;
	}

	@Override
	public int getVrnNation() {
		return vrnNation;
	}

	public void parseData(byte[] data, int start, int end) throws ParsingException {
		logger.entering(CLASSNAME, "parseData");
		int state = 0;
		int oldstate = state;
		int position = start;
		// end serves only this check; fields are then read from start onward by the widths in
		// datalen.
		if (start + EXPECTED_LENGTH > end) {
			throw new ParsingException("TO_LESS_DATA");
		}

		// Each pass reads one field, and the loop stops once state becomes ID_END, so the ID_END
		// and default cases are not reached from here.
		while (state != ID_END) {

			oldstate = state;

			switch (state) {
			case ID_COMPANY_ACTIVITY_TYPE:
				companyActivityType = Convert.convertUnsignedByteToInt(data[position]);
				state = ID_COMPANY_ACTIVITY_DATE;
				break;
			case ID_COMPANY_ACTIVITY_DATE:
				companyActivityTime = Convert.convertUnsignedByteArrayToLong(data, position, datalen[state]);
				state = ID_CARD_TYPE;
				break;
			case ID_CARD_TYPE:
				cardType = Convert.convertUnsignedByteToInt(data[position]);
				state = ID_CARD_ISSUING_MEMBERSTATE;
				break;
			case ID_CARD_ISSUING_MEMBERSTATE:
				cardIssuingMemberState = Convert.convertUnsignedByteToInt(data[position]);
				state = ID_CARD_NUMBER;
				break;
			case ID_CARD_NUMBER:
				cardNumber = Convert.convertUnsignedByteArrayToString(data, position, datalen[state]);
				state = ID_VEHICLE_REGISTRATION_NATION;
				break;
			case ID_VEHICLE_REGISTRATION_NATION:
				vrnNation = Convert.convertUnsignedByteToInt(data[position]);
				state = ID_REGISTRATION_NUMBER;
				break;
			case ID_REGISTRATION_NUMBER:
				// The first byte is the codepage used to decode the remaining 13 bytes, record
				// offsets 25 to 37.
				vrnCodepage = data[position];
				vrn = ISO8859.getStringCP(data, position + 1, datalen[state] - 1, vrnCodepage);
				state = ID_DOWNLOAD_PERIOD_BEGIN;
				break;
			case ID_DOWNLOAD_PERIOD_BEGIN:
				downloadPeriodBegin = Convert.convertUnsignedByteArrayToLong(data, position, datalen[state]);
				state = ID_DOWNLOAD_PERIOD_END;
				break;
			case ID_DOWNLOAD_PERIOD_END:
				downloadPeriodEnd = Convert.convertUnsignedByteArrayToLong(data, position, datalen[state]);
				state = ID_END;
				break;
			case ID_END:
				break;
			default: // This MUST never happen
				throw new ParsingException("INTERNAL_PARSING_ERROR");
			}

			// Position grows by the width of the field just read, e.g. 4 after the activity time.
			position += datalen[oldstate];
		}

		logger.exiting(CLASSNAME, "parseData");
	}

	public void setCardIssuingMemberState(int cardIssuingMemberState) {
		this.cardIssuingMemberState = cardIssuingMemberState;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public void setCompanyActivityTime(long companyActivityTime) {
		this.companyActivityTime = companyActivityTime;
	}

	public void setCompanyActivityType(int companyActivityType) {
		this.companyActivityType = companyActivityType;
	}

	/**
	 * parseData takes its field widths from this array, while EXPECTED_LENGTH stays 46.
	 */
	public void setDatalen(int[] datalen) {
		this.datalen = datalen;
	}

	public void setDownloadPeriodBegin(long downloadPeriodBegin) {
		this.downloadPeriodBegin = downloadPeriodBegin;
	}

	public void setDownloadPeriodEnd(long downloadPeriodEnd) {
		this.downloadPeriodEnd = downloadPeriodEnd;
	}

	public void setVrn(String vrn) {
		this.vrn = vrn;
	}

	public void setVrnCodepage(byte vrnCodepage) {
		this.vrnCodepage = vrnCodepage;
	}

	public void setVrnNation(int vrnNation) {
		this.vrnNation = vrnNation;
	}

}
