/*
 * Decodes the same 216-byte identification record with a ByteBuffer, whose position serves as the
 * cursor and moves forward with every field read in fixed order. parseData checks the array
 * length, the FID and the length field first and throws ParsingException on any mismatch, so no
 * field is assigned until those checks pass. The card number is kept both whole and split into its
 * parts, and after decoding the fields are logged at FINEST. The getters return what the last
 * successful parse stored.
 */
package de.lorrevia.devices.chipcard.annex1b.workshop.elementaryfile;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfIdentificationCommon;
import de.lorrevia.devices.digitaltachograph.common.block.common.StringHelper;

import java.nio.ByteBuffer;
import java.util.logging.Logger;

public class EfIdentificationWorkshop extends EfIdentificationCommon {
	private final static String CLASSNAME = EfIdentificationWorkshop.class.getName();
	private Logger logger = Logger.getLogger(CLASSNAME);

	/**
	 * Required length of the whole data array, which also equals the bytes consumed: 2 FID + 1
	 * skipped + 2 length + 1 + 16 + 36 + 3*4 + 4*36 + 2 = 216.
	 */
	private static final int DATALEN = 216;
	private static final int EF_ID = 0x0520;
	
	private static final int LENGTH_DRIVER_FULL_CARD_NUMBER = 16;
	/**
	 * Text length after each code-page byte, so each name or address field takes 36 bytes.
	 */
	private static final int LENGTH_NAME_ADDRESS = 35;
	private static final int LENGTH_LANGUAGE = 2;
	
	protected int cardIssuingMemberState = 0;
	/**
	 * Has no initializer, so it stays null until a parse gets past the checks.
	 */
	protected String fullCardNumber;
	protected String ownerIdentification = "";
	protected char cardConsecutiveIndx = ' ';
	protected char cardReplacementIndex = ' ';
	protected char cardRenewalIndex = ' ';
	protected byte cardIssuingAuthorityNameCP = 0;
	protected String cardIssuingAuthorityName = "";
	protected long cardIssueDate = 0;
	protected long cardValidityBegin = 0;
	protected long cardExpiryDate = 0;
	protected byte workshopNameCP = 0;
	protected String workshopName = "";
	protected byte workshopAddressCP = 0;
	protected String workshopAddress = "";
	protected byte cardHolderSurNameCP = 0;
	protected String cardHolderSurName = "";
	protected byte cardHolderFirstNameCP = 0;
	protected String cardHolderFirstName = "";
	protected String cardHolderPreferredLanguage = "";
	
	/**
	 * Get an instance of the Workshop specific Identificater 
	 * 
	 * @return instance of EfIdentificationWorkshop
	 */
	public final static EfIdentificationWorkshop getInstance()
	{
		return new EfIdentificationWorkshop();
	}

	/**
	 * The array must be exactly 216 bytes and the record takes 216 bytes from start, so all reads
	 * fit only when start is 0; with a larger start a get runs past the limit and throws
	 * BufferUnderflowException. On success the returned position is start + 216.
	 */
	@Override
	public int parseData(byte [] data, int start) throws ParsingException
	{
		// Check data, buffer, etc
		if(data != null && data.length == DATALEN)
		{
			
			// ByteBuffer reads big-endian by default, so the FID and the length are read high byte
			// first.
			ByteBuffer bb = ByteBuffer.wrap( data );
			bb.position(start);
			bb.mark();
			
			// FID
			int fid = bb.getShort();
			
			// check FID value
			if ( fid != EF_ID )
			{
				// Reached for any FID other than 0x0520; because getShort is signed, FIDs from
				// 0x8000 upward arrive negative and also end up here.
				throw new ParsingException("WRONG_FID_TREP_FOR_EF_APPLICATION_IDENTIFICATION");
			}						

			// skip one byte between FID and length
			bb.get();
			
			// This length must be 211 so that, with the 5 header bytes, it matches DATALEN.
			int len = bb.getShort();

			//	Pruefen mit fester Laenge laut Spec
			if(len + 5 != DATALEN)
			{
				throw new ParsingException("DATASIZE_MISMATCH");
			}						

			// read out data
			cardIssuingMemberState = (0xff & bb.get()); 

			// The 16 card-number bytes are read once as ASCII and then split below.
			fullCardNumber = StringHelper.getASCIIString(bb, LENGTH_DRIVER_FULL_CARD_NUMBER);

			// The owner identification is characters 0 to 12 and the three indexes are characters
			// 13, 14 and 15. The string needs at least 16 characters, or substring and charAt
			// throw StringIndexOutOfBoundsException.
			ownerIdentification = fullCardNumber.substring( 0, LENGTH_DRIVER_FULL_CARD_NUMBER-3 );
			cardConsecutiveIndx = fullCardNumber.charAt(LENGTH_DRIVER_FULL_CARD_NUMBER-3);
			cardReplacementIndex = fullCardNumber.charAt(LENGTH_DRIVER_FULL_CARD_NUMBER-2);
			cardRenewalIndex = fullCardNumber.charAt(LENGTH_DRIVER_FULL_CARD_NUMBER-1);
			
		
			// The code-page byte comes first, then 35 text bytes decoded with it; trim() drops
			// characters up to U+0020 at both ends.
			cardIssuingAuthorityNameCP = bb.get();
			cardIssuingAuthorityName  = StringHelper.getISO8859String(bb, LENGTH_NAME_ADDRESS, cardIssuingAuthorityNameCP).trim();
			
			// Masking with 0xffffffffL reads the 4 bytes as unsigned before scaling to
			// milliseconds: FF FF FF FF gives 4294967295 seconds, stored as 4294967295000.
			cardIssueDate = ((bb.getInt() & 0xffffffffL) * 1000L);
			cardValidityBegin = ((bb.getInt() & 0xffffffffL) * 1000L);
			cardExpiryDate = ((bb.getInt() & 0xffffffffL) * 1000L);
			
			workshopNameCP = bb.get();
			workshopName = StringHelper.getISO8859String(bb, LENGTH_NAME_ADDRESS, workshopNameCP).trim();
			
			workshopAddressCP = bb.get();
			workshopAddress = StringHelper.getISO8859String(bb, LENGTH_NAME_ADDRESS, workshopAddressCP).trim();
			
			cardHolderSurNameCP = bb.get();
			cardHolderSurName = StringHelper.getISO8859String(bb, LENGTH_NAME_ADDRESS, cardHolderSurNameCP).trim();
						
			cardHolderFirstNameCP = bb.get();
			cardHolderFirstName = StringHelper.getISO8859String(bb, LENGTH_NAME_ADDRESS, cardHolderFirstNameCP).trim();
			
			// These are the last 2 bytes of the record; after them the position is start + 216.
			cardHolderPreferredLanguage = StringHelper.getASCIIString(bb, LENGTH_LANGUAGE);
			
			printOut();
			
			return bb.position();
		}
		else
		{
			// Null or any length other than 216 is rejected before the buffer is touched, with the
			// same message as a wrong length field.
			throw new ParsingException("DATASIZE_MISMATCH");
		}
	}

	/**
	 * Logs every field at FINEST and the entry and exit at FINER, so nothing appears unless the
	 * logger is set that low.
	 */
	private void printOut()
	{
	 	logger.entering(CLASSNAME, "printOut");
		
	 	logger.finest("\n**************** Calibration record ****************\n");
	 	
	 	logger.finest("cardIssuingMemberState" + cardIssuingMemberState);
	 	
	 	logger.finest("ownerIdentification" + ownerIdentification);
	 	
	 	logger.finest("cardConsecutiveIndx" + cardConsecutiveIndx);
	 	
	 	logger.finest("cardReplacementIndex" + cardReplacementIndex);
	 	
	 	logger.finest("cardRenewalIndex" + cardRenewalIndex);
	 	
	 	logger.finest("cardIssuingAuthorityNameCP" + cardIssuingAuthorityNameCP);
	 	
	 	logger.finest("cardIssuingAuthorityName" + cardIssuingAuthorityName);
	 	
	 	logger.finest("cardIssueDate" + cardIssueDate);
	 	
	 	logger.finest("cardValidityBegin" + cardValidityBegin);
	 	
	 	logger.finest("cardExpiryDate" + cardExpiryDate);

	 	logger.finest("workshopNameCP" + workshopNameCP);
	 	
	 	logger.finest("workshopName" + workshopName);
	 	
	 	logger.finest("workshopAddressCP" + workshopAddressCP);
	 	
	 	logger.finest("workshopAddress" + workshopAddress);
	 	
	 	logger.finest("cardHolderSurNameCP" + cardHolderSurNameCP);

	 	logger.finest("cardHolderSurName" + cardHolderSurName);
	 	
	 	logger.finest("cardHolderFirstNameCP" + cardHolderFirstNameCP);
	 	
	 	logger.finest("cardHolderFirstName" + cardHolderFirstName);
	 	
	 	logger.finest("cardHolderPreferredLanguage" + cardHolderPreferredLanguage);
	 	
	 	logger.exiting(CLASSNAME, "printOut");
	}

	public int getCardIssuingMemberstate()
	{
		return cardIssuingMemberState;
	}
	
	/**
	 * Null before a successful parse; after one, it holds the ASCII text read from the 16-byte
	 * card number field.
	 */
	public String getFullCardNumber()
	{
		return fullCardNumber;
	}

	public String getOwnerIdentification()
	{
		return ownerIdentification;
	}

	public char getCardConsecutiveIndx()
	{
		return cardConsecutiveIndx;
	}
	public char getCardReplacementIndex()
	{
		return cardReplacementIndex;
	}
	public char getCardRenewalIndex()
	{
		return cardRenewalIndex;
	}
	
	public String getCardIssuingAuthorityName()
	{
		return cardIssuingAuthorityName;
	}
	
	public long getCardIssueDate()
	{
		return cardIssueDate;
	}

	public long getCardValidityBegin()
	{
		return cardValidityBegin;
	}

	public long getCardExpiryDate()
	{
		return cardExpiryDate;
	}
	
	public String getWorkshopName()
	{
		return workshopName;
	}

	public String getWorkshopAddress()
	{
		return workshopAddress;
	}

	public String getCardHolderSureName()
	{
		return cardHolderSurName;
	}

	public String getCardHolderFirstName()
	{
		return cardHolderFirstName;
	}

	public String getCardHolderPreferredLanguage()
	{
		return cardHolderPreferredLanguage;
	}

	/**
	 * Joins the split parts, which gives the first 16 characters of fullCardNumber after a
	 * successful parse.
	 */
	public String getCardNumber()
	{
		return ownerIdentification + cardConsecutiveIndx + cardReplacementIndex + cardRenewalIndex;
	}
	
	/**
	 * The stored byte is widened to int, so a code-page byte of 0x80 or more comes back negative.
	 */
	public int getCardHolderFirstnameCodepage() {
		return cardHolderFirstNameCP;
	}

	public int getCardHolderSurenameCodePage() {
		return cardHolderSurNameCP;
	}

	public int getCardIssuingAuthorityNameCodePage() {
		return cardIssuingAuthorityNameCP;
	}
}
