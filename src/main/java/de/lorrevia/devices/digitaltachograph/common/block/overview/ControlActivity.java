package de.lorrevia.devices.digitaltachograph.common.block.overview;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.overview.interfaces.ControlActivityIf;

/**
 * Internal class to store data for the control activities.
 */
public class ControlActivity implements ControlActivityIf
{
   //constants for parsing method
   private static final int MIN_EXPECTED_DATASIZE=31;
   
   /**
    * The ID_ constants serve both as parser states in record order and as indexes into dataLen.
    * Change both together.
    */
   private static final int ID_CONTROL_TYPE             =0;
   private static final int ID_CONTROL_TIME             =1;
   private static final int ID_CARD_TYPE                =2;
   private static final int ID_CARD_ISSUING_STATE       =3;
   private static final int ID_CONROLCARD_FULL_NUMBER   =4;
   private static final int ID_DOWNLOAD_PERIOD_BEGIN_TIME       =5;
   private static final int ID_DOWNLOAD_PERIOD_END_TIME       =6;
   private static final int ID_END                      =7;
   
   /**
    * Field lengths in bytes. They sum to 31, which equals MIN_EXPECTED_DATASIZE.
    */
   private static final int[] dataLen={1,4,1,1,16,4,4,0}; 
   
   //data
   protected int    controlType=0;
   protected long   controlTime=0;
   protected int    cardType=0;
   protected int    cardIssuingState=0;
   protected String fullCardNumber="";
   protected String cardDriverIdentification="";
   protected char   cardReplacementIndex=' ';
   protected char   cardRenewalIndex=' ';
   protected long downloadPeriodBeginTime = 0;
   protected long downloadPeriodEndTime = 0;
  
   
   
   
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
     int state=ID_CONTROL_TYPE;
     int oldState=state;
     int position=start;
     // Rejects null and any array with less than one 31-byte record from start on.
     if( data==null || data.length-start<MIN_EXPECTED_DATASIZE)
        throw new ParsingException("DATASIZE_MISMATCH");
  
     // Stops once position reaches the end of data. Fields not reached keep their previous values.
     while(state!=ID_END && position<data.length)
     {
        oldState=state;
        switch(state)
        {
           case ID_CONTROL_TYPE:
              controlType=Convert.convertUnsignedByteToInt( data[position] );
              state=ID_CONTROL_TIME;
              break;
           case ID_CONTROL_TIME:
              controlTime=Convert.convertUnsignedByteArrayToLong( data, position, dataLen[ID_CONTROL_TIME] );   
              state=ID_CARD_TYPE;
              break;
           case ID_CARD_TYPE:
              cardType=Convert.convertUnsignedByteToInt( data[position] );
              state=ID_CARD_ISSUING_STATE;
              break;
           case ID_CARD_ISSUING_STATE:
              cardIssuingState=Convert.convertUnsignedByteToInt( data[position] );
              state=ID_CONROLCARD_FULL_NUMBER;
              break;
           case ID_CONROLCARD_FULL_NUMBER:
              // 14 identification characters, then replacement and renewal index
              fullCardNumber=new String(data, position, dataLen[ID_CONROLCARD_FULL_NUMBER]);
              // Decoded with the platform default charset and not trimmed, so padding spaces stay
              // in both the identification and fullCardNumber. At least 16 decoded characters are
              // needed.
              cardDriverIdentification=fullCardNumber.substring(0, 14);
              cardReplacementIndex=fullCardNumber.charAt(14);
              cardRenewalIndex=fullCardNumber.charAt(15);
              state=ID_DOWNLOAD_PERIOD_BEGIN_TIME;
              break;
           case ID_DOWNLOAD_PERIOD_BEGIN_TIME:
              downloadPeriodBeginTime=Convert.convertUnsignedByteArrayToLong( data, position, dataLen[ID_DOWNLOAD_PERIOD_BEGIN_TIME] );
              state=ID_DOWNLOAD_PERIOD_END_TIME;
              break;
           case ID_DOWNLOAD_PERIOD_END_TIME:
              downloadPeriodEndTime=Convert.convertUnsignedByteArrayToLong( data, position, dataLen[ID_DOWNLOAD_PERIOD_END_TIME] );
              state=ID_END;
              break;
           default:
              break;
        }
  
        // Advances by the length of the field just parsed. From start 0 the field positions are 0,
        // 1, 5, 6, 7, 23 and 27, and 31 is returned.
        position+=dataLen[oldState];  
     }
    return position;
  }

  /**
   *  Gets the Type-Information of the card.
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
   * Gets the Company- or Driver-Card-Identification of the card.
   * 
   * @return The Company- or Driver-Card-Identification of the card 
   */
  public String getCardDriverIdentification()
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
   * Gets the control type 
   * 
   * @return the control type.
   */
  public int getControlType()
  {
     return controlType;
  }

  /**
   * Gets the control time  (as UTC time)
   * 
   * @return the control time (as UTC time)
   */
  public long getControlTime()
  {
     return controlTime;
  }
  
  /**
   * Gets the download period begin time
   * 
   * @return The download period begin time ( given as UTC time)
   */
  public long getDownloadPeriodBeginTime()
  {
     return downloadPeriodBeginTime;
  }
  
  /**
   * Gets the download period end time
   * 
   * @return The download period end time ( as UTC time)
   */
  public long getDownloadPeriodEndTime()
  {
     return downloadPeriodEndTime;
  }
  
  /**
   * Gets the full card number
   * 
   * @return the full card number as string
   */
  public String getFullCardNumber()
  {
     return fullCardNumber;
  }
}
