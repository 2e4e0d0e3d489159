/*
 * Decodes the driver card identification file into card, issuer and holder fields with a state
 * machine driven by the ID_ constants. Each state reads its field at the current position and sets
 * the next state. Position then advances by datalen of the state that ran, so datalen and the ID_
 * values must stay in step. After the loop the decoded fields are logged at FINEST and the end
 * position is returned. The getters only expose what the last parseData call stored.
 */
package de.lorrevia.devices.chipcard.annex1b.drivercard.elementaryfile;

import de.epsilon.tools.conversion.Convert;
import de.epsilon.tools.conversion.ISO8859;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfIdentificationCommon;

import java.util.logging.Logger;

/**
 * Identification Datablock driver card.
 * 
 */
public class EfIdentificationDriver extends EfIdentificationCommon{
  
  private final static String CLASSNAME = EfIdentificationDriver.class.getName();
  private Logger logger = Logger.getLogger(CLASSNAME);
  
  // driver card specific or generic
  private static final int DATALEN = 148;
  private static final int EF_ID = 0x0520;

  /**
   * The ID_ values double as indexes into datalen; states 0 and 1 read the FID and length header.
   */
  private static final int ID_CARD_ISSUING_MEMBERSTATE = 2;
  private static final int ID_CARD_NUMBER = 3;
  private static final int ID_CARD_ISSUING_AUTHORITY_NAME = 4;
  private static final int ID_CARD_ISSUE_DATE = 5;
  private static final int ID_CARD_VALIDITY_BEGIN = 6;
  private static final int ID_CARD_EXPIRY_BEGIN = 7;
  private static final int ID_HOLDERSURENAME = 8;
  private static final int ID_HOLDERFIRSTNAME = 9;
  private static final int ID_CARDHOLDER_BIRTHDAY = 10;
  private static final int ID_PREFERRED_LANGUAGE = 11;

  private static final int ID_END = 255;

  /**
   * Per-state sizes summing to 148: 3 for FID plus one skipped byte, 2 length, 1 member state, 16
   * card number, 36 authority name (1 code page + 35 text), three 4-byte dates, 36 surname, 36
   * first name, 4 birth date, 2 language.
   */
  private static final int[] datalen = {3, 2, 1, 16, 36, 4, 4, 4, 36, 36, 4, 2};

  int cardIssuingMemberState = 0;
  String ownerIdentification = "";
  char cardConsecutiveIndx = ' ';
  char cardReplacementIndex = ' ';
  char cardRenewalIndex = ' ';
  byte cardIssuingAuthorityNameCP = 0;
  String cardIssuingAuthorityName = "";
  long cardIssueDate = 0;
  long cardValidityBegin = 0;
  long cardExpiryDate = 0;
  byte cardHolderSurNameCP = 0;
  String cardHolderSurName = "";
  byte cardHolderFirstNameCP = 0;
  String cardHolderFirstName = "";
  long cardHolderBirthdate = 0;
  String cardHolderPreferredLanguage = "";

  public static final EfIdentificationDriver getInstance(){
    return new EfIdentificationDriver();
  }
  
  @Override
  public final int parseData(byte[] data, int parseposition){
    // A wrong FID or length only sets error and ends the loop; no exception is thrown, and fields
    // not yet reached keep their earlier values.
    boolean error = false;
    int state = 0;
    int oldstate = state;
    int fid = 0;
    int len = 0;
    int position = parseposition;

    while(state != ID_END && !error){
      oldstate = state;
      switch(state){
        case 0:
          fid = Convert.convertUnsignedByteArrayToInt(data, position, 2);
          if(fid != EF_ID){
            error = true;
          }
          state = 1;
          break;

        case 1:
          len = Convert.convertUnsignedByteArrayToInt(data, position, 2);
          // len must be 143, so that 143 + 5 header bytes equals 148.
          if(len + 5 != DATALEN){
            error = true;
          }
          state = ID_CARD_ISSUING_MEMBERSTATE;
          break;

        case ID_CARD_ISSUING_MEMBERSTATE:
          cardIssuingMemberState = Convert.convertUnsignedByteToInt(data[position]);

          state = ID_CARD_NUMBER;
          break;

        case ID_CARD_NUMBER:
          // The 16-byte card number is split into a 13-character identification and three
          // one-character indexes; getCardNumber joins them back.
          ownerIdentification = Convert.convertUnsignedByteArrayToString(data, position, 13, false);
          cardConsecutiveIndx = (char)(data[position + 13]);
          cardReplacementIndex = (char)(data[position + 14]);
          cardRenewalIndex = (char)(data[position + 15]);

          state = ID_CARD_ISSUING_AUTHORITY_NAME;
          break;

        case ID_CARD_ISSUING_AUTHORITY_NAME:
          cardIssuingAuthorityNameCP = data[position];
          // The first byte is a code page that selects how ISO8859 decodes the following 35 bytes;
          // trailing whitespace is then removed and the result trimmed.
          cardIssuingAuthorityName = ISO8859.getStringCP(data, position + 1, datalen[ID_CARD_ISSUING_AUTHORITY_NAME] - 1, cardIssuingAuthorityNameCP);
          cardIssuingAuthorityName = removeEndingWhitspaces(cardIssuingAuthorityName).trim();

          state = ID_CARD_ISSUE_DATE;
          break;

        case ID_CARD_ISSUE_DATE:
          cardIssueDate = Convert.convertUnsignedByteArrayToLong(data, position, 4);

          state = ID_CARD_VALIDITY_BEGIN;
          break;

        case ID_CARD_VALIDITY_BEGIN:
          cardValidityBegin = Convert.convertUnsignedByteArrayToLong(data, position, 4);

          state = ID_CARD_EXPIRY_BEGIN;
          break;

        case ID_CARD_EXPIRY_BEGIN:
          cardExpiryDate = Convert.convertUnsignedByteArrayToLong(data, position, 4);

          state = ID_HOLDERSURENAME;
          break;

        case ID_HOLDERSURENAME:
          cardHolderSurNameCP = data[position];
          // This uses the authority-name size, also 36, so the surname likewise gets 35 text bytes
          // after its code page. Unlike the other names it is stored as decoded, and trailing
          // whitespace is removed in getCardHolderSureName.
          cardHolderSurName = ISO8859.getStringCP(data, position + 1, datalen[ID_CARD_ISSUING_AUTHORITY_NAME] - 1, cardHolderSurNameCP);

          state = ID_HOLDERFIRSTNAME;
          break;

        case ID_HOLDERFIRSTNAME:
          cardHolderFirstNameCP = data[position];
          cardHolderFirstName = ISO8859.getStringCP(data, position + 1, datalen[ID_CARD_ISSUING_AUTHORITY_NAME] - 1, cardHolderFirstNameCP);
          // The first name is stored with trailing whitespace already removed, so its getter
          // returns it unchanged.
          cardHolderFirstName = removeEndingWhitspaces(cardHolderFirstName);

          state = ID_CARDHOLDER_BIRTHDAY;
          break;

        case ID_CARDHOLDER_BIRTHDAY:
          cardHolderBirthdate = Convert.convertUnsignedByteArrayToLong(data, position, datalen[state]);

          state = ID_PREFERRED_LANGUAGE;
          break;

        case ID_PREFERRED_LANGUAGE:
          cardHolderPreferredLanguage = Convert.convertUnsignedByteArrayToString(data, position, 2);

          // set state to end, of all data is processed
          state = ID_END;
          break;

        default:
          break;
      }
      // Advancing by the size of oldstate keeps position on the next field. From offset 0 the
      // positions after each state are 3, 5, 6, 22, 58, 62, 66, 70, 106, 142, 146 and 148, so a
      // full parse returns 148.
      position += datalen[oldstate];
    }
    // Logging runs even when the loop stopped on an error.
    printOut();
    return position;
  }
  
  /**
   * Writes each decoded field at FINEST between entering and exiting trace records; it changes no
   * state.
   */
  private void printOut(){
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
    logger.finest("cardHolderSurNameCP" + cardHolderSurNameCP);
    logger.finest("cardHolderSurName" + cardHolderSurName);
    logger.finest("cardHolderFirstNameCP" + cardHolderFirstNameCP);
    logger.finest("cardHolderFirstName" + cardHolderFirstName);
    logger.finest("cardHolderPreferredLanguage" + cardHolderPreferredLanguage);
    logger.exiting(CLASSNAME, "printOut");
  } 
  
  //<editor-fold defaultstate="collapsed" desc=" getter / debug Functions ">
  public int getCardIssuingMemberstate(){
    return cardIssuingMemberState;
  }

  public String getOwnerIdentification(){
    return ownerIdentification;
  }

  public char getCardConsecutiveIndx(){
    return cardConsecutiveIndx;
  }

  public char getCardReplacementIndex(){
    return cardReplacementIndex;
  }

  public char getCardRenewalIndex(){
    return cardRenewalIndex;
  }

  public String getCardIssuingAuthorityName(){
    return cardIssuingAuthorityName;
  }

  public long getCardIssueDate(){
    return cardIssueDate;
  }

  public long getCardValidityBegin(){
    return cardValidityBegin;
  }

  public long getCardExpiryDate(){
    return cardExpiryDate;
  }

  public long getCardHolderBirthdate(){
    return cardHolderBirthdate;
  }

  /**
   * Returns the CardHolder's surname;
   * ending whitespaces are removed
   */
  public String getCardHolderSureName(){
    // Defaults to removing trailing whitespace.
    return getCardHolderSureName(true);
  }

  /**
   * Passing false returns the surname exactly as decoded, trailing spaces included.
   */
  public String getCardHolderSureName(boolean removePreLeadingSpaces){
    String retVal;
    if(removePreLeadingSpaces){
      retVal = removeEndingWhitspaces(cardHolderSurName);
    } else{
      retVal = cardHolderSurName;
    }
    return retVal;
  }

  /**
   * Returns the CardHolder's first name;
   * ending whitespaces are removed
   */
  public String getCardHolderFirstName(){
    return cardHolderFirstName;
  }

  public String getCardHolderPreferredLanguage(){
    return cardHolderPreferredLanguage;
  }

  public String getCardNumber(){
    // Rebuilds the full 16-character number by appending the consecutive, replacement and renewal
    // index characters to the 13-character identification.
    return ownerIdentification + cardConsecutiveIndx + cardReplacementIndex + cardRenewalIndex;
  }

  /**
   * Code pages are held as signed bytes, so values above 127 come back negative when widened to
   * int here.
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
  //</editor-fold>
}
