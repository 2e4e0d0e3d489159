package de.lorrevia.devices.digitaltachograph.common.block.technicaldata;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.OdometerShort;
import de.lorrevia.devices.digitaltachograph.common.block.common.StringHelper;

import java.nio.ByteBuffer;

public class CalibrationRecord
{
  private static final int LENGTH_NAME = 35;
  private static final int LENGTH_DRIVER_FULL_CARD_NUMBER = 16;
  private static final int LENGTH_VIN = 17;
  private static final int LENGTH_VRN = 13;
  private static final int LENGTH_TYRE_SIZE = 15;
  
  protected int calibrationPurpose = 0xFF;
  protected int workshopNameCodepage = 0x00;
  protected String workshopName = "";
  protected int workshopAddresCodepage = 0x00;
  protected String workshopAddres = "";
  protected int cardType = 0x00;
  protected String fullCardNumber = "";
  protected String driverIdentification = "";
  protected char cardReplacementIndex = ' ';
  protected char cardRenewalIndex = ' ';
  protected int cardIssuingMemberstate = 0x00;
  protected long workshopCardExpiryDate = 0;
  protected String vin = "";
  protected int vrnNation = 0x00;
  protected byte vrnCodepage = 0x0;
  protected String vrn = "";
  protected int w = 0;
  protected int k = 0;
  protected int l = 0;
  protected String tyreSize = "";
  protected int authorisedSpeed = 0;
  protected int oldOdometer = 0;
  protected int newOdometer = 0;
  protected long oldTimeValue = 0;
  protected long newTimeValue = 0;
  protected long nextCalibrationDate = 0;
  
  /**
   * 
   * @param bb ByteBuffer
   * @return CalibrationRecord
   * @throws ParsingException
   */
  public static CalibrationRecord create(final ByteBuffer bb) throws ParsingException
  {
    CalibrationRecord ret = new CalibrationRecord();
    
    ret.calibrationPurpose = bb.get() & 0xFF;
    ret.workshopNameCodepage = bb.get() & 0xFF;
    ret.workshopName = StringHelper.getISO8859String(bb, LENGTH_NAME, (byte)ret.workshopNameCodepage).trim();
    ret.workshopAddresCodepage = bb.get() & 0xFF;
    ret.workshopAddres = StringHelper.getISO8859String(bb, LENGTH_NAME, (byte)ret.workshopAddresCodepage).trim();
    ret.cardType = bb.get() & 0xFF;;
    ret.cardIssuingMemberstate = bb.get() & 0xFF;
    ret.fullCardNumber = StringHelper.getASCIIString(bb, LENGTH_DRIVER_FULL_CARD_NUMBER);
    ret.driverIdentification = ret.fullCardNumber.substring(0, 14);
    ret.cardReplacementIndex = ret.fullCardNumber.charAt(14);
    ret.cardRenewalIndex = ret.fullCardNumber.charAt(15);
    ret.workshopCardExpiryDate = (bb.getInt()&0xFFFFFFFFL)*1000;
    ret.vin = StringHelper.getASCIIString(bb, LENGTH_VIN).trim();
    ret.vrnNation= bb.get() & 0xFF;
    ret.vrnCodepage = bb.get();
    ret.vrn = StringHelper.getISO8859String(bb, LENGTH_VRN, ret.vrnCodepage).trim();
    ret.w = bb.getShort()&0xFFFF;
    ret.k = bb.getShort()&0xFFFF;
    ret.l = bb.getShort()&0xFFFF;
    ret.tyreSize = StringHelper.getASCIIString(bb, LENGTH_TYRE_SIZE).trim();
    ret.authorisedSpeed = bb.get() & 0xFF;
    ret.oldOdometer = OdometerShort.parseData(bb);
    ret.newOdometer = OdometerShort.parseData(bb);
    ret.oldTimeValue = (bb.getInt()&0xFFFFFFFFL)*1000;
    ret.newTimeValue = (bb.getInt()&0xFFFFFFFFL)*1000;
    ret.nextCalibrationDate = (bb.getInt()&0xFFFFFFFFL)*1000;
    
    return ret;
  }

  /**
   * @return the calibrationPurpose
   */
  public Integer getCalibrationPurpose()
  {
    return calibrationPurpose;
  }

  /**
   * @return the vin
   */
  public String getVin()
  {
    return vin;
  }

  /**
   * @return the vrnCodepage
   */
  public Integer getVrnCodepage()
  {
    return new Integer(vrnCodepage);
  }

  /**
   * @return the vrn
   */
  public String getVrn()
  {
    return vrn;
  }

  /**
   * @return the w
   */
  public Integer getW()
  {
    return w;
  }

  /**
   * @return the k
   */
  public Integer getK()
  {
    return k;
  }

  /**
   * @return the l
   */
  public Integer getL()
  {
    return l;
  }

  /**
   * @return the tyreSize
   */
  public String getTyreSize()
  {
    return tyreSize;
  }

  /**
   * @return the authorisedSpeed
   */
  public Integer getAuthorisedSpeed()
  {
    return authorisedSpeed;
  }

  /**
   * @return the oldOdometer
   */
  public Integer getOldOdometer()
  {
    return oldOdometer;
  }

  /**
   * @return the newOdometer
   */
  public Integer getNewOdometer()
  {
    return newOdometer;
  }

  /**
   * @return the oldTimeValue
   */
  public Long getOldTimeValue()
  {
    return oldTimeValue;
  }

  /**
   * @return the newTimeValue
   */
  public Long getNewTimeValue()
  {
    return newTimeValue;
  }

  /**
   * @return the nextCalibrationDate
   */
  public Long getNextCalibrationDate()
  {
    return nextCalibrationDate;
  }

  /**
   * @return the cardReplacementIndex
   */
  public Character getCardReplacementIndex()
  {
    return cardReplacementIndex;
  }

  /**
   * @return the cardRenewalIndex
   */
  public Character getCardRenewalIndex()
  {
    return cardRenewalIndex;
  }

  /**
   * @return the driverIdentification
   */
  public String getDriverIdentification()
  {
    return driverIdentification;
  }

  /**
   * @return the cardIssuingMemberstate
   */
  public Integer getCardIssuingMemberstate()
  {
    return cardIssuingMemberstate;
  }

  /**
   * @return the workshopCardExpiryDate
   */
  public Long getWorkshopCardExpiryDate()
  {
    return workshopCardExpiryDate;
  }

  /**
   * @return the workshopName
   */
  public String getWorkshopName()
  {
    return workshopName;
  }

  /**
   * @return the workshop address
   */
  public String getWorkshopAddress()
  {
    return workshopAddres;
  }

  /**
   * @return the cardReplacementIndexStr
   */
  public String getCardReplacementIndexStr()
  {
    String retValStr = "";
    Character retVal = getCardReplacementIndex();

    if (retVal != null)
    {
      retValStr = retVal.toString();
    }

    return retValStr;
  }

  /**
   * @return the authorisedSpeedStr
   */
  public String getAuthorisedSpeedStr()
  {
    Integer retVal = getAuthorisedSpeed();
    String retValStr = "";

    if (retVal != null)
    {
      retValStr = retVal.toString();
    }

    return retValStr;
  }

  /**
   * @return the calibrationPurposeStr
   */
  public String getCalibrationPurposeStr()
  {
    Integer retVal = getCalibrationPurpose();
    String retValStr = "";

    if (retVal != null)
    {
      retValStr = retVal.toString();
    }

    return retValStr;
  }

  /**
   * @return the cardIssuingMemberstateStr
   */
  public String getCardIssuingMemberstateStr()
  {
    Integer retVal = getCardIssuingMemberstate();
    String retValStr = "";

    if (retVal != null)
    {
      retValStr = retVal.toString();
    }

    return retValStr;
  }

  /**
   * @return the kStr
   */
  public String getKStr()
  {
    Integer retVal = getK();
    String retValStr = "";

    if (retVal != null)
    {
      retValStr = retVal.toString();
    }

    return retValStr;
  }

  /**
   * @return the lStr
   */
  public String getLStr()
  {
    Integer retVal = getL();
    String retValStr = "";

    if (retVal != null)
    {
      retValStr = retVal.toString();
    }

    return retValStr;
  }

  /**
   * @return the newOdometerStr
   */
  public String getNewOdometerStr()
  {
    Integer retVal = getNewOdometer();
    String retValStr = "";

    if (retVal != null)
    {
      retValStr = retVal.toString();
    }

    return retValStr;
  }

  /**
   * @return the oldOdometerStr
   */
  public String getOldOdometerStr()
  {
    Integer retVal = getOldOdometer();
    String retValStr = "";

    if (retVal != null)
    {
      retValStr = retVal.toString();
    }

    return retValStr;
  }

  /**
   * @return the vrnCodepageStr
   */
  public String getVrnCodepageStr()
  {
    Integer retVal = getVrnCodepage();
    String retValStr = "";

    if (retVal != null)
    {
      retValStr = retVal.toString();
    }

    return retValStr;
  }

  /**
   * @return the wStr
   */
  public String getWStr()
  {
    Integer retVal = getW();
    String retValStr = "";

    if (retVal != null)
    {
      retValStr = retVal.toString();
    }

    return retValStr;
  }

  /**
   * @return the newTimeValueStr
   */
  public String getNewTimeValueStr()
  {
    Long retVal = getNewTimeValue();
    String retValStr = "";

    if (retVal != null)
    {
      retValStr = retVal.toString();
    }

    return retValStr;
  }

  /**
   * @return the nextCalibrationDateStr
   */
  public String getNextCalibrationDateStr()
  {
    Long retVal = getNextCalibrationDate();
    String retValStr = "";

    if (retVal != null)
    {
      retValStr = retVal.toString();
    }

    return retValStr;
  }

  /**
   * @return the oldTimeValueStr
   */
  public String getOldTimeValueStr()
  {
    Long retVal = getOldTimeValue();
    String retValStr = "";

    if (retVal != null)
    {
      retValStr = retVal.toString();
    }

    return retValStr;
  }

  /**
   * @return the workshopCardExpiryDateStr
   */
  public String getWorkshopCardExpiryDateStr()
  {
    Long retVal = getWorkshopCardExpiryDate();
    String retValStr = "";

    if (retVal != null)
    {
      retValStr = retVal.toString();
    }

    return retValStr;
  }

  /**
   * @return the driverIdentificationStr
   */
  public String getDriverIdentificationStr()
  {
    String retVal = getDriverIdentification();
    String retValStr = "";

    if (retVal != null)
    {
      retValStr = retVal;
    }

    return retValStr;
  }

  /**
   * @return the tyreSizeStr
   */
  public String getTyreSizeStr()
  {
    String retVal = getTyreSize();
    String retValStr = "";

    if (retVal != null)
    {
      retValStr = retVal;
    }

    return retValStr;
  }

  /**
   * @return the vinStr
   */
  public String getVinStr()
  {
    String retVal = getVin();
    String retValStr = "";

    if (retVal != null)
    {
      retValStr = retVal;
    }

    return retValStr;
  }

  /**
   * @return the vrnStr
   */
  public String getVrnStr()
  {
    String retVal = getVrn();
    String retValStr = "";

    if (retVal != null)
    {
      retValStr = retVal;
    }

    return retValStr;
  }

  /**
   * @return the workshopAddressStr
   */
  public String getWorkshopAddressStr()
  {
    String retVal = getWorkshopAddress();
    String retValStr = "";

    if (retVal != null)
    {
      retValStr = retVal;
    }

    return retValStr;
  }

  /**
   * @return the workshopNameStr
   */
  public String getWorkshopNameStr()
  {
    String retVal = getWorkshopName();
    String retValStr = "";

    if (retVal != null)
    {
      retValStr = retVal;
    }

    return retValStr;
  }

  /**
   * @return the vrnNation
   */
  public Integer getVrnNation()
  {
    return vrnNation;
  }

  /**
   * Returns the value of the VrnNation as a String.
   * 
   * @return String
   */
  public String getVrnNationStr()
  {
    return getVrnNation().toString();
  }

  /**
   * Returns the value of the CardRenewalIndex as a String.
   * 
   * @return String
   */
  public String getCardRenewalIndexStr()
  {
    String retValStr = "";
    Character retVal = getCardRenewalIndex();

    if (retVal != null)
    {
      retValStr = retVal.toString();
    }

    return retValStr;
  }

  /**
   * Removes ending whitespaces form a String
   * 
   * @param text String
   * @return String
   */
  protected String removeEndingWhitspaces(String text)
  {
    int i = 0;
    
    for (i = text.length(); i > 0 
      && ((Character.isWhitespace(text.charAt(i-1)) 
        || text.charAt(i-1) == '\u0000'));
      i--)
    {
      
    }
    
    return text.substring(0, i);
  }

  /**
   * @return the fullCardNumber
   */
  public String getFullCardNumber()
  {
    return this.fullCardNumber;
  }    

  /**
   * @return the VuPartNumber
   */
  public String getVuPartNumber()
  {
    return "";
  }    

  /**
   * @return the VuSerialNumberStr
   */
  public String getVuSerialNumberStr()
  {
    return "";
  }
}
