package de.lorrevia.devices.chipcard.common;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;

/**
 * The Class EfCommon
 * 
 * Abstract class for common ElementaryFile functions
 * 
 */
public abstract class EfCommon {

	/** field fid for ElementaryFile file-id */
	protected int fid = 0;

	/** field len for ElementaryFile length field */
	protected int len = 0;

	/**  id for ElementaryFile file-id */
	protected static final int ID_FID = 0;

	/**  id for ElementaryFile length block */
	protected static final int ID_LEN = 1;

	/**  id for ElementaryFile checksum block */
	protected static final int ID_CHECKSUM = 0xfd;

	/**  id for ElementaryFile checksum length block */
	protected static final int ID_LEN_CHECKSUM = 0xfe;

	/**  id for ElementaryFile end block, followed by fid of next Elementary file */
	protected static final int ID_END = 0xff;

	/**
	 * (for files with update per data-block) size field for 2 bytes of following
	 * (additional) tlv-fields
	 */
	protected static final int DATALEN2 = 0x85;

	/**
	 * Gets the fid.
	 * 
	 * @return the fid
	 */
	public int getFid() {
		return fid;
	}

	/**
	 * Gets the len.
	 * 
	 * @return the len
	 */
	public int getLen() {
		return len;
	}

	/**
	 * abstract parse method: to be implemented in descending classes
	 * 
	 * @param buffer data to parse
	 * @param pos    pointer to datablock
	 * 
	 * @return  position in buffer after parsing
	 * 
	 * @throws ParsingException
	 */
	public abstract int parseData(byte[] buffer, int pos) throws ParsingException;

	/**
	 * Removes whitespaces and trailing 0x00 from most ElementaryFile strings
	 * 
	 * @param text
	 * 
	 * @return string without trailing whitespaces, 0x00
	 */
	protected String removeEndingWhitspaces(String text) {
		// Scans backwards, and i ends as the length of the kept prefix. For example "AB \0\0"
		// yields "AB", and text of only blanks and NUL yields an empty string. Leading whitespace
		// stays, and a null text throws a NullPointerException.
		int i;
		for (i = text.length(); i > 0; i--) {
			if ((!Character.isWhitespace(text.charAt(i - 1))) && (text.charAt(i - 1) != 0x00)) {
				break;
			}
		}
		return text.substring(0, i);
	}
}
