package de.lorrevia.devices.digitaltachograph.common.block.overview;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;

import java.util.Arrays;

/**
 * Overview of the old Russian TLV format: SID 0x76, TREP 0x81, then one TLV element (tag, length
 * in short form or as 0x81 / 0x82 followed by one or two length bytes, value). The value holds the
 * generation 1 overview fields from the member-state certificate on and ends with the non-EU
 * trailer: 38 NCM bytes and a 64-byte signature.
 */
public class OverviewBlockRus extends OverviewBlock {

	private static final int TREP_RUS = 0x81;

	public OverviewBlockRus(boolean isEUTacho) {
		super(isEUTacho);
		// The size check before the signature must match what storeSignature consumes.
		if (!isEUTacho) {
			dataLen[ID_SIGNATURE] = 38 + 64;
		}
	}

	/**
	 * Returns start + 2 + the total length of the TLV element. The value must be consumed exactly.
	 */
	@Override
	public int parseData(byte[] data, int start) throws ParsingException {
		dataParsed = false;
		if ((data == null) || (data.length - start < 4)) {
			throw new ParsingException("DATASIZE_MISMATCH");
		}
		if ((data[start] & 0xFF) != SID) {
			throw new ParsingException("WRONG_SID_FOR_OVERVIEWBLOCK");
		}
		if ((data[start + 1] & 0xFF) != TREP_RUS) {
			throw new ParsingException("WRONG_TREP_FOR_OVERVIEWBLOCK");
		}
		int tlv = start + 2;
		int lengthByte = data[tlv + 1] & 0xFF;
		int header = 2;
		int valueLength = lengthByte;
		if ((lengthByte == 0x81) || (lengthByte == 0x82)) {
			header = lengthByte - 0x7E;
			if (tlv + header > data.length) {
				throw new ParsingException("DATASIZE_MISMATCH");
			}
			valueLength = Convert.convertUnsignedByteArrayToInt(data, tlv + 2, header - 2);
		} else if (lengthByte >= 0x80) {
			throw new ParsingException("WRONG_TLV_LENGTH_FOR_OVERVIEWBLOCK");
		}
		int end = tlv + header + valueLength;
		if (end > data.length) {
			throw new ParsingException("DATASIZE_MISMATCH");
		}
		byte[] value = Arrays.copyOfRange(data, tlv + header, end);
		if ((internalParseData(value, 0, ID_MEMBERSTATE_CERTIFICATE) != value.length) || (signature.length == 0)) {
			dataParsed = false;
			throw new ParsingException("DATASIZE_MISMATCH");
		}
		blockData = Arrays.copyOfRange(data, start, end);
		return end;
	}
}
