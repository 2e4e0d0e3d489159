/*
 * Decodes one 216-byte chip-card identification record and stores its fields for the getters.
 * parseData walks the record with a state machine. Each state reads one field at the current
 * position and picks the next state. After the switch the position moves on by that state's entry
 * in datalen, so the state numbers also serve as indexes into that table. The FID and length are
 * checked first and a failed check stops the loop; the decoded fields are then logged by printOut.
 * The getters return only what the last parseData call stored, and getCardIssuingMemberStateStr
 * turns the member-state number into a nation code through getVrnNation.
 */
package de.lorrevia.devices.chipcard.annex1b.workshop.elementaryfile;

import de.epsilon.tools.conversion.Convert;
import de.epsilon.tools.conversion.ISO8859;
import de.lorrevia.devices.chipcard.annex1b.interfaces.EfIdentificationIf;
import de.lorrevia.devices.chipcard.common.EfCommon;

import java.util.logging.Logger;

public class EfIdentification extends EfCommon implements EfIdentificationIf
{
	private final static String CLASSNAME = EfIdentification.class.getName();
	private Logger logger = Logger.getLogger(CLASSNAME);
	
	/**
	 * Total record size in bytes. It equals the sum of all datalen entries
	 * (3+2+1+16+36+4+4+4+36+36+36+36+2 = 216), and the length read from the card must be 211 so
	 * that adding the 5 header bytes gives this value.
	 */
	private final static int DATALEN = 216;
	/**
	 * Expected value of the first two bytes; any other value ends parsing at state 0.
	 */
	private final static int EF_ID = 0x0520;
	
	/**
	 * Parser states for the fields; each value is also the index of that field's width in datalen,
	 * with states 0 and 1 being the FID and length header.
	 */
	private final static int ID_CARD_ISSUING_MEMBERSTATE = 2;
	private final static int ID_CARD_NUMBER = 3;
	private final static int ID_CARD_ISSUING_AUTHORITY_NAME = 4;
	private final static int ID_CARD_ISSUE_DATE = 5;
	private final static int ID_CARD_VALIDITY_BEGIN = 6;
	private final static int ID_CARD_EXPIRY_BEGIN = 7;
	private final static int ID_WORKSHOPNAME = 8;
	private final static int ID_WORKSHOPADRESS = 9;
	private final static int ID_HOLDERSURENAME = 10;
	private final static int ID_HOLDERFIRSTNAME = 11;
	private final static int ID_PREFERRED_LANGUAGE = 12;
	
	
	/**
	 * Sentinel that ends the loop; 0xff lies outside 0..12, and it is never used as a datalen
	 * index because the width is taken from oldstate.
	 */
	private final static int ID_END = 0xff;
	
	
	/**
	 * Field widths in bytes, indexed by parser state: 3 for the FID plus the byte after it, 2 for
	 * the length, 1 for the member state, 16 for the card number, 36 for each code-page byte plus
	 * 35 text bytes, 4 for each date and 2 for the language.
	 */
	private static final int [] datalen = new int[]
	                                             {
	                                                     3, 
														2, 
														1, 
														16, 
														36, 
														4, 
														4, 
														4, 
														36, 
														36, 
														36, 
														36, 
														2, 	
														
	                                             };
	
	
	
	/**
	 * Nation codes indexed by member-state number; the 52 entries cover 0 to 51, which is why
	 * getVrnNation indexes this array only below 52 (13 gives "D", 0 the empty string).
	 */
	private String  [] nationAlpha =
		new String[] {
		 		"","A","AL","AND","ARM","AZ","B","BG","BIH","BY","CH","CY","CZ","D","DK","E","EST","F","FIN","FL","FR",
		 		"UK","GE","GR","H","HR","I","IRL","IS","KZ","L","LT","LV","M","MC","MD","MK","N","NL","P","PL","RO","RSM",
		 		"RUS","S","SK","SLO","TM","TR","UA","V","YU"};
			 			 

	/**
	 * Raw member-state number read from the card; getCardIssuingMemberStateStr converts it to a
	 * code.
	 */
	int cardIssuingMemberState = 0;
	
	/** Format: String[13]
	 * 
	 */
	String ownerIdentification = "";
	
	/** Format: Char
	 * 
	 */
	char cardConsecutiveIndx = ' ';
	
	/** Format: Char
	 * 
	 */
	char cardReplacementIndex = ' ';
	
	/**  Format: Char
	 * 
	 */
	char cardRenewalIndex = ' ';
	
	/**
	 * Each byte ending in CP is the first byte of its 36-byte text field and is passed to
	 * ISO8859.getStringCP as the code page for the 35 bytes after it.
	 */
	byte cardIssuingAuthorityNameCP = 0;

	String cardIssuingAuthorityName = "";

	/**
	 * Dates hold the card's 4-byte second count multiplied by 1000, so a raw value of 1 is stored
	 * as 1000.
	 */
	long cardIssueDate = 0;

	long cardValidityBegin = 0;

	long cardExpiryDate = 0;

	byte workshopNameCP = 0;

	String workshopName = "";

	byte workshopAddressCP = 0;

	String workshopAddress = "";

	byte cardHolderSurNameCP = 0;

	String cardHolderSurName = "";

	byte cardHolderFirstNameCP = 0;

	String cardHolderFirstName = "";

	String cardHolderPreferredLanguage  = "";


	
	/**
	 * Returns a new, unparsed instance on each call, so no field values are shared between
	 * callers.
	 */
	public final static EfIdentification getInstance()
	{
		return new EfIdentification();
	}

	/**
	 * Parses the record from parseposition and returns the position after the last field read,
	 * which is parseposition + 216 when every check passes. A failed FID or length check ends the
	 * loop after that field's width has been added, so the result is then parseposition + 3 or
	 * parseposition + 5, and the later fields keep their earlier values.
	 */
	@Override
	public final int parseData(byte [] data, int parseposition)
	{
		boolean error = false;
		int state = 0;
		int oldstate  = state;
		int fid = 0;
		int len = 0;
		int position = parseposition;
		
		
		while(state != ID_END && error == false)
		{
			
			// Saved before the switch changes state, so the width added after the switch belongs
			// to the field just read.
			oldstate  = state;
			switch(state)
			{
				
				case 0:
					fid = Convert.convertUnsignedByteArrayToInt( data, position ,2 );
					
					if ( fid != EF_ID )
					{
						error = true;
					}						
					
					// The state still moves on after a mismatch; it is the loop condition on error
					// that stops parsing.
					state = 1;
					break;
					
				case 1:
					// The length starts 3 bytes after the FID because datalen[0] also skips the
					// byte that follows the FID.
					len = Convert.convertUnsignedByteArrayToInt( data, position ,2 );
				
					//	Pruefen mit fester Laenge laut Spec
					if( len + 5 != DATALEN)
					{
						error = true;
						
					}						
					
					state = ID_CARD_ISSUING_MEMBERSTATE;
					break;
					
					case ID_CARD_ISSUING_MEMBERSTATE:
						
					
					
						cardIssuingMemberState = Convert.convertUnsignedByteToInt(data[position]); 
						state = ID_CARD_NUMBER;
					
						break;
			
					case ID_CARD_NUMBER:				
						
					
						// The 16-byte card number field is split into 13 bytes of owner
						// identification and three single-byte index characters at offsets 13, 14
						// and 15; getCardNumber joins them again.
						ownerIdentification = Convert.convertUnsignedByteArrayToString( data, position ,13, false );
						cardConsecutiveIndx = (char)data[position + 13];
						cardReplacementIndex = (char)data[position + 14];
						cardRenewalIndex = (char)data[position + 15];
						state = ID_CARD_ISSUING_AUTHORITY_NAME;
					
						break;
				
					case ID_CARD_ISSUING_AUTHORITY_NAME:				
					
						cardIssuingAuthorityNameCP = data[position];
						// Byte 0 of the field is the code page and the next 35 bytes (datalen[4] -
						// 1) are the text; trailing padding is then stripped by the inherited
						// helper and by trim().
						cardIssuingAuthorityName = ISO8859.getStringCP( data, position + 1, datalen[ID_CARD_ISSUING_AUTHORITY_NAME] -1, cardIssuingAuthorityNameCP );
						
						cardIssuingAuthorityName = removeEndingWhitspaces( cardIssuingAuthorityName ).trim();
						state = ID_CARD_ISSUE_DATE;
						break;	
				
                    case ID_CARD_ISSUE_DATE:     
                    	
						
						// Multiplying the int 1000 by the long result gives a long, so seconds
						// become milliseconds without int overflow.
						cardIssueDate = 1000 * Convert.convertUnsignedByteArrayToLong(data, position, 4);
						state = ID_CARD_VALIDITY_BEGIN;
						break;

					case ID_CARD_VALIDITY_BEGIN:     
                    	
						
						cardValidityBegin = 1000 * Convert.convertUnsignedByteArrayToLong(data, position, 4);
						state = ID_CARD_EXPIRY_BEGIN;
						break;
						
					case ID_CARD_EXPIRY_BEGIN:     
	                    
						
						cardExpiryDate = 1000 *  Convert.convertUnsignedByteArrayToLong(data, position, 4);
						state = ID_WORKSHOPNAME;
						break;
					
					case ID_WORKSHOPNAME:     
                    	
						workshopNameCP = data[position];
						// The width is taken from datalen[ID_CARD_ISSUING_AUTHORITY_NAME], which
						// is 36 like this field's own entry, so 35 text bytes follow the code-page
						// byte here too.
						workshopName  = ISO8859.getStringCP( data, position + 1, datalen[ID_CARD_ISSUING_AUTHORITY_NAME] -1, workshopNameCP );
						workshopName = removeEndingWhitspaces( workshopName).trim();
						state = ID_WORKSHOPADRESS;
						break;
						
					case ID_WORKSHOPADRESS:     
                    	
						workshopAddressCP = data[position];
						workshopAddress =  ISO8859.getStringCP( data, position + 1, datalen[ID_CARD_ISSUING_AUTHORITY_NAME] -1, workshopAddressCP );
						workshopAddress = removeEndingWhitspaces( workshopAddress).trim();
						state = ID_HOLDERSURENAME;
						break;

					case ID_HOLDERSURENAME:     
	                    	
						cardHolderSurNameCP = data[position];
						cardHolderSurName = ISO8859.getStringCP( data, position + 1, datalen[ID_CARD_ISSUING_AUTHORITY_NAME] -1, cardHolderSurNameCP );
						cardHolderSurName = removeEndingWhitspaces( cardHolderSurName).trim();
						state = ID_HOLDERFIRSTNAME;
						break;

					case ID_HOLDERFIRSTNAME:     
	                    	
						cardHolderFirstNameCP = data[position];
						cardHolderFirstName = ISO8859.getStringCP( data, position + 1, datalen[ID_CARD_ISSUING_AUTHORITY_NAME] -1, cardHolderFirstNameCP );
						cardHolderFirstName = removeEndingWhitspaces( cardHolderFirstName).trim();
						state = ID_PREFERRED_LANGUAGE;
						break;

					case ID_PREFERRED_LANGUAGE:   
						// These two bytes are read without the code-page handling used for the
						// names, and this is the last state before the loop ends.
						cardHolderPreferredLanguage = Convert.convertUnsignedByteArrayToString( data, position, 2 );
						
						state = ID_END;
						break;
						
					default:
						break;
			}
			
			// Moves past the field just decoded; after state 12 this puts the returned position
			// just past the 216-byte record.
			position += datalen[oldstate];
		
		}
		
		// Runs even after a failed check, and then shows only the fields decoded so far.
		printOut();
		return position;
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

	@Override
	public int getCardIssuingMemberstate()
	{
		return cardIssuingMemberState;
	}
	
	/**
	 * Example: a stored 13 gives "D" and a stored 255 gives "WLD".
	 */
	public String getCardIssuingMemberStateStr()
	{
		return getVrnNation(cardIssuingMemberState);
	}
	
	public String getOwnerIdentification()
	{
		return ownerIdentification;
	}

	public char getCardConsecutiveIndx()
	{
		return cardConsecutiveIndx;
	}
	@Override
	public char getCardReplacementIndex()
	{
		return cardReplacementIndex;
	}
	@Override
	public char getCardRenewalIndex()
	{
		return cardRenewalIndex;
	}
	
	@Override
	public String getCardIssuingAuthorityName()
	{
		return cardIssuingAuthorityName;
	}
	
	@Override
	public long getCardIssueDate()
	{
		return cardIssueDate;
	}

	@Override
	public long getCardValidityBegin()
	{
		return cardValidityBegin;
	}

	@Override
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

	@Override
	public String getCardHolderSureName()
	{
		return cardHolderSurName;
	}

	@Override
	public String getCardHolderFirstName()
	{
		return cardHolderFirstName;
	}

	@Override
	public String getCardHolderPreferredLanguage()
	{
		return cardHolderPreferredLanguage;
	}

	@Override
	public String getCardNumber()
	{
		return ownerIdentification + cardConsecutiveIndx + cardReplacementIndex + cardRenewalIndex;
	}
	
	/**
	 * Numbers 0 to 51 index nationAlpha, 253, 254 and 255 give "EC", "EUR" and "WLD", and 52 to
	 * 252 give "UNK".
	 */
	private String getVrnNation(int nationnumeric)
	{
		String vrnNation = "";
		
		if(nationnumeric >= 52)	
		{
			if(nationnumeric == 253)
			{
				vrnNation = "EC";
			}
			else if(nationnumeric == 254)
			{
				vrnNation = "EUR";
			}
			else if(nationnumeric == 255)
			{
				vrnNation = "WLD";
			}
			else
			{
				vrnNation = "UNK";
			}
		}
		else
		{
			vrnNation = nationAlpha[nationnumeric];
		}
	
		
		return vrnNation;
	}

	/**
	 * The stored byte is widened to int, so a code-page byte of 0x80 or more comes back negative.
	 */
	@Override
	public int getCardHolderFirstnameCodepage() {
		return cardHolderFirstNameCP;
	}

	@Override
	public int getCardHolderSurenameCodePage() {
		return cardHolderSurNameCP;
	}

	@Override
	public int getCardIssuingAuthorityNameCodePage() {
		return cardIssuingAuthorityNameCP;
	}
}
