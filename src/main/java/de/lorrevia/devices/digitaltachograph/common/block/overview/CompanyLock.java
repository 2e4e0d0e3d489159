package de.lorrevia.devices.digitaltachograph.common.block.overview;

import de.epsilon.tools.conversion.Convert;
import de.epsilon.tools.conversion.ISO8859;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.overview.interfaces.CompanyLockIf;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Internal class to store data for Company Locks.
 */
public class CompanyLock implements Comparable<CompanyLock>, CompanyLockIf
{
   private Logger logger = Logger.getLogger(CompanyLock.class.getName());
   
   //constants for parsing method
   private static final int MIN_EXPECTED_DATASIZE = 98;
   
   /**
    * The ID_ constants serve both as parser states, in the order the fields appear in the record,
    * and as indexes into dataLen. Adding or moving a field means changing both together.
    */
   private static final int ID_LOCK_IN_TIME = 0;
   private static final int ID_LOCK_OUT_TIME = 1;
   private static final int ID_COMPANY_NAME_CODEPAGE = 2;
   private static final int ID_COMPANY_NAME = 3;
   private static final int ID_COMPANY_ADRESS_CODEPAGE = 4;
   private static final int ID_COMPANY_ADRESS = 5;
   
   private static final int ID_CARD_TYPE = 6;
   private static final int ID_CARD_ISSUING_STATE = 7;
   private static final int ID_CARD_DRIVER_IDENTIFICATION = 8;
   private static final int ID_CARD_REPLACEMENT_INDEX = 9;
   private static final int ID_CARD_RENEWAL_INDEX = 10;
   private static final int ID_END = 11;
   
   /**
    * Field lengths in bytes, indexed by the ID_ constants. They sum to 98, which equals
    * MIN_EXPECTED_DATASIZE. ID_END has length 0, so the final advance adds nothing.
    */
   private static final int[] dataLen={4,4,1,35,1,35,1,1,14,1,1,0};
   
   //data
   protected long lockInTime=0;
   protected long lockOutTime=0;
   protected int companyNameCodepage=0;
   protected String companyName="";
   protected int companyAddressCodepage=0;
   protected String companyAddress="";
   protected int cardType=0;
  
   protected int cardIssuingState=0;
   protected String cardDriverIdentification="";
   protected char cardReplacementIndex = ' ';
   protected char cardRenewalIndex = ' ';
   
   /**
    * Constructor.
    */
   public CompanyLock()
   {
      super();
   }
   
   /**
    * Alternative Constructor
    * 
    * @param companyName The name of the company
    * @param lockInTime The lockIn time of the card that is locked-in to the company
    * @param lockOutTime The lockOut time of the card that is locked-in to the company
    */
   public CompanyLock( String companyName, long lockInTime,long lockOutTime)
   {
      super();
      this.companyName=companyName;
      this.lockInTime=lockInTime;
      this.lockOutTime=lockOutTime;
   }
   
   /**
    * Parses the specified data at specified position and moves position and returns it.
    * 
    * @param data especially the data
    * @param start the position where to start with the data
    * @return the position moved by parsed bytes
    * @throws ParsingException Can be thrown if
    * 1. The given data buffer not correct
    * 2. The data buffer not long enough
    * 3. The data buffer length of the data block doesn't fit to the data block format
    */
   public int parseData(byte data[], int start) throws ParsingException
   {
      int state=ID_LOCK_IN_TIME;
      int oldState=state;
      int position=start;
      // Rejects null and any array with less than one full 98-byte record from start on.
      if( data==null || data.length-start<MIN_EXPECTED_DATASIZE)
         throw new ParsingException("DATASIZE_MISMATCH");
      
      // Stops early once position reaches the end of data. Fields whose start lies past the end
      // keep their previous values, so the object is only partly filled.
      while(state!=ID_END && position<data.length)
      {
         oldState=state;
         switch(state)
         {
            case ID_LOCK_IN_TIME:
               lockInTime=Convert.convertUnsignedByteArrayToLong(data, position, dataLen[ID_LOCK_IN_TIME]);
               state=ID_LOCK_OUT_TIME;
               break;
            case ID_LOCK_OUT_TIME:
               lockOutTime=Convert.convertUnsignedByteArrayToLong(data, position, dataLen[ID_LOCK_OUT_TIME]);
               state=ID_COMPANY_NAME_CODEPAGE;
               break;
            case ID_COMPANY_NAME_CODEPAGE:
               companyNameCodepage=Convert.convertUnsignedByteToInt(data[position]);
               state=ID_COMPANY_NAME;
               break;
            case ID_COMPANY_NAME:
               try
               {
                  // Trailing spaces and NUL padding are cut first. trim() then also drops leading
                  // characters up to U+0020.
                  companyName= ISO8859.getStringCP(data, position, dataLen[ID_COMPANY_NAME], (byte)companyNameCodepage);
                  //remove ending 0000 bytes and whitespaces
                  companyName=removeEndingWhitspaces(companyName).trim();
                  state=ID_COMPANY_ADRESS_CODEPAGE;
               }
               catch(Exception ex)
               {
                  // Any exception from decoding or trimming the name is reported as
                  // DTCO_PARSING_ERR_CP.
                  throw new ParsingException("DTCO_PARSING_ERR_CP");
               }
               break;
            case ID_COMPANY_ADRESS_CODEPAGE:
               companyAddressCodepage=Convert.convertUnsignedByteToInt(data[position]);
               state=ID_COMPANY_ADRESS;
               break;
            case ID_COMPANY_ADRESS:
               try
               {
                  companyAddress= ISO8859.getStringCP(data, position, dataLen[ID_COMPANY_ADRESS], (byte)companyAddressCodepage);
                  //remove ending 0000 bytes and whitespaces
                  companyAddress=removeEndingWhitspaces(companyAddress).trim();
                  state=ID_CARD_TYPE;
               }
               catch(Exception ex)
               {
                  throw new ParsingException("DTCO_PARSING_ERR_CP", ex);
               }
               break;
            case ID_CARD_TYPE:
               cardType = Convert.convertUnsignedByteToInt(data[position]);
               state=ID_CARD_ISSUING_STATE;
               break;
            case ID_CARD_ISSUING_STATE:
               cardIssuingState = Convert.convertUnsignedByteToInt(data[position]);
               state=ID_CARD_DRIVER_IDENTIFICATION;
               break;
            case ID_CARD_DRIVER_IDENTIFICATION:
               // Decoded with the platform default charset rather than a codepage, and trimmed at
               // both ends.
               cardDriverIdentification = new String( data, position, dataLen[ID_CARD_DRIVER_IDENTIFICATION]).trim();
               state=ID_CARD_REPLACEMENT_INDEX;
               break;
            case ID_CARD_REPLACEMENT_INDEX:
               // The byte is sign-extended, so a value of 0x80 or above becomes a char from U+FF80
               // to U+FFFF.
               cardReplacementIndex =(char)data[position];
               state=ID_CARD_RENEWAL_INDEX;
               break;
            case ID_CARD_RENEWAL_INDEX:
               cardRenewalIndex =(char)data[position];
               state=ID_END;
               break;
            default:
               break;
         }//end switch
         // Advances by the length of the field just parsed (oldState), because state already names
         // the next field. From start 0 the field positions are 0, 4, 8, 9, 44, 45, 80, 81, 82, 96
         // and 97, and 98 is returned.
         position+=dataLen[oldState];
      }//end while
      // Logging runs after the loop, even when it ended early.
      prinoutCompanyLock();
      return position;
   }

   /**
    * debug-method to print out the internal data of this company lock object
    */
   private void prinoutCompanyLock()
   {
      logger.finest("********************* START COMPANY LOCK ************************");
      // SimpleDateFormat uses the default time zone, so logged times are local. The stored values
      // are treated as seconds since the epoch, hence the multiplication by 1000 for Date.
      DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      logger.finest("Lock-In: " + sdf.format(new Date(lockInTime * 1000L)));
      logger.finest("Lock-Out: " + sdf.format(new Date(lockOutTime * 1000L)));
      logger.finest("companyName: " + companyName);
      logger.finest("companyAddress: " + companyAddress);
      logger.finest("********************** END COMPANY LOCK *************************");
   }

   /**
    * Gets the Type-Information of the card.
    * 
    * @return The Type-Information of the card 
    */
   public int getCardType()
   {
      return cardType;
   }
   
   /**
    * Gets the card's issuing authority
    * 
    * @return issuing authority of the card 
    */
   public int getCardIssuingState()
   {
      return cardIssuingState;
   }
   /**
    * Gets the Company-Card-Identification of the card.
    * 
    * @return The Company-Card-Identification of the card 
    */
   public String getCompanyCardIdentification()
   {
      return cardDriverIdentification;
   }
   
   /**
    * Gets the card's replacement index
    * 
    * @return The card's replacement index 
    */
   public char getCardReplacementIndex()
   {
      return cardReplacementIndex;
   }

   /**
    * Gets the card's renewal index.
    * 
    * @return the card's renewal index 
    */
   public char getCardRenewalIndex()
   {
      return cardRenewalIndex;
   }

   
   /**
    * Gets the company's card number.
    * 
    * @return The company's card number 
    */
   public String getCompanyCardNumber()
   {
      // For example, identification "12345678901234" with indices '0' and '1' gives
      // "1234567890123401". Because the identification is trimmed, a padded id gives a shorter
      // number.
      StringBuffer strBuf=new StringBuffer();
      strBuf.append(cardDriverIdentification);
      strBuf.append(cardReplacementIndex);
      strBuf.append(cardRenewalIndex);
      return strBuf.toString();
   }
   
   /**
    * Gets the companyName. This is the name of the company of this company-lock.
    * 
    * @return companyName
    */
   public String getCompanyName()
   {
      return companyName;
   }
   
   /**
    * Returns the lock in time 
    * 
    * @return the lock in time( as UTC)
    */
   public long getLockInTime()
   {
      return lockInTime;
   }
   
   /**
    * Returns the lock out time 
    * 
    * @return the lock out time( as UTC)
    */
   public long getLockOutTime()
   {
      return lockOutTime;
   }
   
   /**
    * Gets the company adress.
    * 
    * @return the companyAdress of this company lock. 
    */
   public String getCompanyAddress()
   {
      return companyAddress;
   }

   /**
    * compares the lockInTime of two companyLock objects.
    * 
    * @param obj The companyLock to compare with.
    * @return  Zero if both CompanyLocks are equal in lockInTime. Otherwise, -1 if this object is smaller than the other one or +1 if this is greater than the other one
    */
   public int compareTo(CompanyLock obj)
   {
      // Orders by lockInTime only, so two locks with equal lock-in times compare as 0 even when
      // other fields differ. A null obj throws NullPointerException.
      int retVal=-1;
      
      if(this.lockInTime < obj.getLockInTime())
         retVal=-1;
      else if( lockInTime==obj.getLockInTime())
         retVal=0;
      else
         retVal=1;
      
      return retVal;
   }

   /**
    * Removes the ending blank "characters" like " " and "0x00"
    * 
    * @param text The text which can end with whitespaces
    * @return the text without them
    */
   protected String removeEndingWhitspaces(String text)
   {
      int i=text.length();
      
      // Walks back over whitespace and NUL characters. An empty or all-blank text yields "".
      while( i>0 && (Character.isWhitespace( text.charAt(i-1) ) || text.charAt(i-1)=='\0') )
         i--;
      
      return text.substring(0, i);
   }
   
   /**
    * gets the current codepage of the company name
    * 
    * @return the codepage ssee @See ISO8859 class
    */
   public int getCompanyNameCodepage()
   {
      return companyNameCodepage;
   }
   
   /**
    * gets the current codepage of the company address
    * 
   * @return the codepage ssee @See ISO8859 class
    */
   public int getCompanyAddressCodepage()
   {
      return companyAddressCodepage;
   }
   
   /**
    * Gets the driver identification number
    * 
    * @return a human readable string of the driver card identification number
    */
   public String getCardDriverIdentification()
   {
      return cardDriverIdentification;
   }
}
