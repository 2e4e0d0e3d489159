/*
 * Decodes a fixed 98-byte time adjustment record into old and new time values, the workshop name
 * and address with their codepage bytes, and the workshop card type, issuing state and
 * identification. parseData fills the protected fields that the getters return. setWorkshopName
 * can replace the decoded name afterwards.
 */
package de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.blockparts;

import de.epsilon.tools.conversion.Convert;
import de.epsilon.tools.conversion.ISO8859;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;

public class VuTimeAdjustmentRecord {
	/**
	 * Equals the sum of dataLen (4+4+1+35+1+35+1+1+16), so a successful parse always consumes
	 * exactly this many bytes.
	 */
	private static final int EXPECTED_LENGTH = 98;
	private static final int ID_OLD_TIME_VALUE = 0; // 4 bytes
	private static final int ID_NEW_TIME_VALUE = 1; // 4 bytes
	private static final int ID_WORKSHOPNAME_CODEPAGE = 2; // unsigned byte
	private static final int ID_WORKSHOPNAME = 3;
	private static final int ID_WORKSHOPADDRESS_CODEPAGE = 4; // unsigned byte
	private static final int ID_WORKSHOPADDRESS = 5;
	private static final int ID_WORKSHOPCARD_TYPE = 6; // unsigned byte
	private static final int ID_WORKSHOPCARD_ISSUING_STATE = 7; // unsigned byte
	private static final int ID_WORKSHOPCARD_DRIVER_IDENTIFICATION = 8; // 16
	private static final int ID_END = 9;

	/**
	 * Field widths indexed by the ID_ constants; the trailing 0 for ID_END keeps the index valid
	 * without moving the position.
	 */
	private static final int dataLen[] = { 4, 4, 1, 35, 1, 35, 1, 1, 16, 0 };

	protected long oldTimeValue = 0;
	protected long newTimeValue = 0;
	protected int workshopNameCodepage = 0;
	protected String workshopName = "";
	protected int workshopAddressCodepage = 0;
	protected String workshopAddress = "";
	protected int cardType = 0;
	protected String driverIdentification = "";
	protected int cardIssuingMemberstate = 0;

	public int getCardIssuingMemberState() {
		return cardIssuingMemberstate;
	}

	public int getCardType() {
		return cardType;
	}

	public String getFullDriverIdentification() {
		return driverIdentification;
	}

	public long getNewTimeValue() {
		return newTimeValue;
	}

	public long getOldTimeValue() {
		return oldTimeValue;
	}

	public String getWorkshopAddres() {
		return workshopAddress;
	}

	public int getWorkshopAddresCodepage() {
		return workshopAddressCodepage;
	}

	public String getWorkshopName() {
		return workshopName;
	}

	public int getWorkshopNameCodepage() {
		return workshopNameCodepage;
	}

	/**
	 * Reads one field per loop pass in ID_ order, then advances by that field's width; returns the
	 * offset just past the record, e.g. start 10 returns 108.
	 */
	public int parseData(byte[] data, int start) throws ParsingException {
		int state = 0;
		int oldstate = state;
		int position = start;
		// All 98 bytes are checked here once, so the field reads below have no bounds checks of
		// their own.
		if (start + EXPECTED_LENGTH > data.length)
			throw new ParsingException("TO_LESS_DATA");
		while (state != ID_END) {
			oldstate = state;
			switch (state) {
			case ID_OLD_TIME_VALUE:
				oldTimeValue = Convert.convertUnsignedByteArrayToInt(data, position, dataLen[ID_OLD_TIME_VALUE]);
				state = ID_NEW_TIME_VALUE;
				break;

			case ID_NEW_TIME_VALUE:
				newTimeValue = Convert.convertUnsignedByteArrayToInt(data, position, dataLen[ID_OLD_TIME_VALUE]);
				state = ID_WORKSHOPNAME_CODEPAGE;
				break;

			case ID_WORKSHOPNAME_CODEPAGE:
				workshopNameCodepage = Convert.convertUnsignedByteToInt(data[position]);
				state = ID_WORKSHOPNAME;
				break;

			case ID_WORKSHOPNAME:
				try {
					// Uses the codepage byte read in the previous state, so that state must run
					// first; any decoding failure becomes DTCO_PARSING_ERR_CP.
					workshopName = ISO8859.getStringCP(data, position, dataLen[ID_WORKSHOPNAME], (byte) workshopNameCodepage);
					workshopName = Convert.removeEndingWhitspaces(workshopName).trim();
				} catch (Exception ex) {
					throw new ParsingException("DTCO_PARSING_ERR_CP");
				}
				state = ID_WORKSHOPADDRESS_CODEPAGE;
				break;

			case ID_WORKSHOPADDRESS_CODEPAGE:
				workshopAddressCodepage = Convert.convertUnsignedByteToInt(data[position]);
				state = ID_WORKSHOPADDRESS;
				break;

			case ID_WORKSHOPADDRESS:
				try {
					workshopAddress = ISO8859.getStringCP(data, position, dataLen[ID_WORKSHOPADDRESS], (byte) workshopAddressCodepage);
					workshopAddress = Convert.removeEndingWhitspaces(workshopAddress).trim();
				} catch (Exception ex) {
					throw new ParsingException("DTCO_PARSING_ERR_CP");
				}
				state = ID_WORKSHOPCARD_TYPE;
				break;

			case ID_WORKSHOPCARD_TYPE:
				cardType = Convert.convertUnsignedByteToInt(data[position]);
				state = ID_WORKSHOPCARD_ISSUING_STATE;
				break;

			case ID_WORKSHOPCARD_ISSUING_STATE:
				cardIssuingMemberstate = Convert.convertUnsignedByteToInt(data[position]);
				state = ID_WORKSHOPCARD_DRIVER_IDENTIFICATION;
				break;

			case ID_WORKSHOPCARD_DRIVER_IDENTIFICATION:
				// Built with the platform default charset, unlike the codepage-aware name and
				// address.
				driverIdentification = (new String(data, position, dataLen[ID_WORKSHOPCARD_DRIVER_IDENTIFICATION])).trim();
				state = ID_END;
				break;

			case ID_END:
				break;

			default:
				throw new ParsingException("INTERNAL_PARSING_ERROR");
			}
			// oldstate is the state before this pass changed it, so the position moves past the
			// field just read.
			position += dataLen[oldstate];
		}
		return position;
	}

	/**
	 * A later parseData call overwrites this value again.
	 */
	public void setWorkshopName(String workshopName) {
		this.workshopName = workshopName;
	}
}
