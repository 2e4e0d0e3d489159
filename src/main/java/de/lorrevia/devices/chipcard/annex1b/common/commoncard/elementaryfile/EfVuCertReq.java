/*
 * Reads a file with identifier 0xc207: a 3-byte header step checks the 2-byte identifier, a 2-byte
 * length must equal 1024, and the following 1024 bytes are copied into caCertificate. After a full
 * parse the returned position is parseposition + 1029.
 */
package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.common.EfCommon;

public class EfVuCertReq extends EfCommon {

	private static final int DATALEN = 1024;
	private static final int TOTALDATALEN = DATALEN + 5;
	/**
	 * Same array each time: each full parse overwrites it and getCaCertificate returns it
	 * directly.
	 */
	byte[] caCertificate = new byte[DATALEN];
    

	private static final int EF_ID = 0xc207;

	
	private static final int ID_CA_CERTIFICATE = 2;  

	private static final int[] datalen = { 3, 2, DATALEN };

	protected EfVuCertReq() {
		super();
	}
	
	public static final EfVuCertReq getInstance() {
		
		return new EfVuCertReq();
	}

	/*
	 * Laedt die Daten in die Variablen.
	 */	
	public int parseData(byte[] data, int parseposition) throws ParsingException {
		boolean error = false;
		if (data == null)
			throw new ParsingException("DATASIZE_MISMATCH");
		// The check uses the whole array length and does not account for parseposition.
		if (data.length < TOTALDATALEN)
			throw new ParsingException("DATASIZE_MISMATCH");
		int state = 0;
		int oldstate = state;
		int position = parseposition;
		// state 255 marks the end of parsing
		while ((state != 255) && (!error)) {
			oldstate = state;
			switch (state) {
			case 0 :
				fid = Convert.convertUnsignedByteArrayToInt(data, position, 2);
				if (fid != EF_ID)
					error = true;
				state = 1;
				break;
			case 1 :
				len = Convert.convertUnsignedByteArrayToInt(data, position, 2);
				if (len + 5 != TOTALDATALEN)
					error = true;
				state = 2;
				break;
			case ID_CA_CERTIFICATE :
				// The body starts 5 bytes after parseposition.
				System.arraycopy(data, position, caCertificate, 0,DATALEN);							
			    state = 255;
				break;
			}
			// Advance by the size of the step that just ran, looked up with oldstate.
			position = position + datalen[oldstate];
		}
		return position;
	}
	public byte[] getCaCertificate() {
		return caCertificate;
	}
}
