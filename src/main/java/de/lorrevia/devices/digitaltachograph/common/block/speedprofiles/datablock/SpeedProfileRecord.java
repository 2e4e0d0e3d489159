/*
 * Decodes one fixed-layout 58-byte speed profile record from a byte array into fields that the
 * getters return. parseData walks a small state machine: each state names one field, reads it at
 * the current offset with the Convert helpers, moves to the next state, and then advances the
 * offset by that field's length from dataLen. The ID constants, the order of dataLen and the
 * switch cases must stay in step, because one value indexes all three. Callers pass the start
 * offset and get back the offset just past the record, where reading can continue.
 */
package de.lorrevia.devices.digitaltachograph.common.block.speedprofiles.datablock;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;

public class SpeedProfileRecord
{

  /**
   * These constants serve both as state numbers and as dataLen indices. They run from 0 upward
   * without gaps, so dataLen[state] is the length of the field that state reads.
   */
  private static final int ID_FULL_CARD_NUMBER = 0;
  private static final int ID_CARD_INSERTION_TIME = 1;
  private static final int ID_CARD_WITHDRAWAL_TIME = 2;
  private static final int ID_SPEED_PERIOD_ZONE_1 = 3;
  private static final int ID_SPEED_PERIOD_ZONE_2 = 4;
  private static final int ID_SPEED_PERIOD_ZONE_3 = 5;
  private static final int ID_SPEED_PERIOD_ZONE_4 = 6;
  private static final int ID_SPEED_PERIOD_ZONE_5 = 7;
  private static final int ID_SPEED_PERIOD_ZONE_6 = 8;
  private static final int ID_SPEED_PERIOD_ZONE_7 = 9;
  private static final int ID_SPEED_PERIOD_ZONE_8 = 10;
  private static final int ID_SPEED_PERIOD_ZONE_9 = 11;
  private static final int ID_SPEED_PERIOD_ZONE_10 = 12;
  private static final int ID_SPEED_PERIOD_ZONE_11 = 13;
  private static final int ID_SPEED_PERIOD_ZONE_12 = 14;
  private static final int ID_SPEED_PERIOD_ZONE_13 = 15;
  private static final int ID_SPEED_PERIOD_ZONE_14 = 16;
  private static final int ID_SPEED_PERIOD_ZONE_15 = 17;
  private static final int ID_SPEED_PERIOD_ZONE_16 = 18;
  
  /**
   * Terminal state, reached after the sixteenth speed zone is read; the loop stops on it.
   */
  private static final int ID_END = 19;
  
  /**
   * Byte length of each field, in the order the fields sit in the record. Offsets follow by
   * summing: insertion time at +18, withdrawal time at +22, zone 1 at +26 and zone 16 at +56.
   */
  private static final int[] dataLen = {
    18, // Full Card Number
    4,  // Time
    4,  // Time
    2,  // SpeedZone1
    2,  // SpeedZone2
    2,  // SpeedZone3
    2,  // SpeedZone4
    2,  // SpeedZone5
    2,  // SpeedZone6
    2,  // SpeedZone7
    2,  // SpeedZone8
    2,  // SpeedZone9
    2,  // SpeedZone10
    2,  // SpeedZone11
    2,  // SpeedZone12
    2,  // SpeedZone13
    2,  // SpeedZone14
    2,  // SpeedZone15
    2,  // SpeedZone16
    0
  };
    
  /**
   * Equals the sum of dataLen (18 + 4 + 4 + 16 * 2 = 58), so passing the size check guarantees
   * that every field can be read without running off the array.
   */
  private static final int MIN_EXPECTED_DATASIZE = 58;
  
  /**
   * These defaults (0xFF for the two card bytes, zero or empty for the rest) remain if parseData
   * is never called or throws, because the size check runs before any field is written.
   */
  int   cardType = 0xFF;
  int   cardIssuingMemberState = 0xFF;
  String fullCardNumber = "";
  long  cardInstertionTime   = 0L;
  long  cardWithdrawalTime   = 0L;
  int   speedPeriodZone1 = 0;
  int   speedPeriodZone2 = 0;
  int   speedPeriodZone3 = 0;
  int   speedPeriodZone4 = 0;
  int   speedPeriodZone5 = 0;
  int   speedPeriodZone6 = 0;
  int   speedPeriodZone7 = 0;
  int   speedPeriodZone8 = 0;
  int   speedPeriodZone9 = 0;
  int   speedPeriodZone10 = 0;
  int   speedPeriodZone11 = 0;
  int   speedPeriodZone12 = 0;
  int   speedPeriodZone13 = 0;
  int   speedPeriodZone14 = 0;
  int   speedPeriodZone15 = 0;
  int   speedPeriodZone16 = 0;
  
  /**
   * Parses the record starting at fromPos and returns fromPos + 58. For example, fromPos 10 reads
   * zone 1 from bytes 36-37 and returns 68. Throws ParsingException when data is null or fewer
   * than 58 bytes remain after fromPos.
   */
  public int parseData(byte[] data, int fromPos) throws ParsingException
  {
    // oldState remembers the field read in the current pass, because state has already moved on by
    // the time the offset is advanced.
    int state = ID_FULL_CARD_NUMBER, oldState = state, pos;
    
    pos = fromPos;
    
    if (data == null || data.length - fromPos < MIN_EXPECTED_DATASIZE)
    {
      throw new ParsingException("DATASIZE_MISMATCH");
    }
    
    // Given the size check, pos stays below data.length until all 19 fields are read, so the loop
    // ends on ID_END.
    while (state != ID_END && pos < data.length)
    {
      oldState = state;
      
      switch (state)
      {
        case ID_FULL_CARD_NUMBER:
          {
            // The 18-byte card number field is split: byte 0 is the card type and byte 1 the
            // issuing member state, both as 0-255. The remaining 16 bytes become fullCardNumber.
            cardType = Convert.convertUnsignedByteToInt(data[pos]);
            cardIssuingMemberState = Convert.convertUnsignedByteToInt(data[pos + 1]);
            fullCardNumber = Convert.convertUnsignedByteArrayToString(data, pos + 2, dataLen[state] - 2);
            
            state = ID_CARD_INSERTION_TIME;
            break;
          }
          
        case ID_CARD_INSERTION_TIME:
          {
            // Four bytes read as an unsigned value held in a long and stored as read, with no
            // scaling.
            cardInstertionTime = Convert.convertUnsignedByteArrayToLong(data, pos, dataLen[state]);
            
            state = ID_CARD_WITHDRAWAL_TIME;
            break;
          }
          
        case ID_CARD_WITHDRAWAL_TIME:
          {
            cardWithdrawalTime = Convert.convertUnsignedByteArrayToLong(data, pos, dataLen[state]);
            
            state = ID_SPEED_PERIOD_ZONE_1;
            break;
          }
          
        case ID_SPEED_PERIOD_ZONE_1:
          {
            // Each speed zone is a 2-byte unsigned value; the sixteen cases differ only in the
            // target field and the next state.
            speedPeriodZone1 = Convert.convertUnsignedByteArrayToInt(data, pos, dataLen[state]);
            
            state = ID_SPEED_PERIOD_ZONE_2;
            break;
          }
          
        case ID_SPEED_PERIOD_ZONE_2:
          {
            speedPeriodZone2 = Convert.convertUnsignedByteArrayToInt(data, pos, dataLen[state]);
            
            state = ID_SPEED_PERIOD_ZONE_3;
            break;
          }
          
        case ID_SPEED_PERIOD_ZONE_3:
          {
            speedPeriodZone3 = Convert.convertUnsignedByteArrayToInt(data, pos, dataLen[state]);
            
            state = ID_SPEED_PERIOD_ZONE_4;
            break;
          }
          
        case ID_SPEED_PERIOD_ZONE_4:
          {
            speedPeriodZone4 = Convert.convertUnsignedByteArrayToInt(data, pos, dataLen[state]);
            
            state = ID_SPEED_PERIOD_ZONE_5;
            break;
          }
          
        case ID_SPEED_PERIOD_ZONE_5:
          {
            speedPeriodZone5 = Convert.convertUnsignedByteArrayToInt(data, pos, dataLen[state]);
            
            state = ID_SPEED_PERIOD_ZONE_6;
            break;
          }
          
        case ID_SPEED_PERIOD_ZONE_6:
          {
            speedPeriodZone6 = Convert.convertUnsignedByteArrayToInt(data, pos, dataLen[state]);
            
            state = ID_SPEED_PERIOD_ZONE_7;
            break;
          }
          
        case ID_SPEED_PERIOD_ZONE_7:
          {
            speedPeriodZone7 = Convert.convertUnsignedByteArrayToInt(data, pos, dataLen[state]);
           
            state = ID_SPEED_PERIOD_ZONE_8;
            break;
          }
          
        case ID_SPEED_PERIOD_ZONE_8:
          {
            speedPeriodZone8 = Convert.convertUnsignedByteArrayToInt(data, pos, dataLen[state]);
           
            state = ID_SPEED_PERIOD_ZONE_9;
            break;
          }
          
        case ID_SPEED_PERIOD_ZONE_9:
          {
            speedPeriodZone9 = Convert.convertUnsignedByteArrayToInt(data, pos, dataLen[state]);
           
            state = ID_SPEED_PERIOD_ZONE_10;
            break;
          }
          
        case ID_SPEED_PERIOD_ZONE_10:
          {
            speedPeriodZone10 = Convert.convertUnsignedByteArrayToInt(data, pos, dataLen[state]);
           
            state = ID_SPEED_PERIOD_ZONE_11;
            break;
          }
          
        case ID_SPEED_PERIOD_ZONE_11:
          {
            speedPeriodZone11 = Convert.convertUnsignedByteArrayToInt(data, pos, dataLen[state]);
           
            state = ID_SPEED_PERIOD_ZONE_12;
            break;
          }
          
        case ID_SPEED_PERIOD_ZONE_12:
          {
            speedPeriodZone12 = Convert.convertUnsignedByteArrayToInt(data, pos, dataLen[state]);
           
            state = ID_SPEED_PERIOD_ZONE_13;
            break;
          }        
        case ID_SPEED_PERIOD_ZONE_13:
          {
            speedPeriodZone13 = Convert.convertUnsignedByteArrayToInt(data, pos, dataLen[state]);
           
            state = ID_SPEED_PERIOD_ZONE_14;
            break;
          }          
        case ID_SPEED_PERIOD_ZONE_14:
          {
            speedPeriodZone14 = Convert.convertUnsignedByteArrayToInt(data, pos, dataLen[state]);
           
            state = ID_SPEED_PERIOD_ZONE_15;
            break;
          }          
        case ID_SPEED_PERIOD_ZONE_15:
          {
            speedPeriodZone15 = Convert.convertUnsignedByteArrayToInt(data, pos, dataLen[state]);
           
            state = ID_SPEED_PERIOD_ZONE_16;
            break;
          }          
        case ID_SPEED_PERIOD_ZONE_16:
          {
            speedPeriodZone16 = Convert.convertUnsignedByteArrayToInt(data, pos, dataLen[state]);
           
            // Moving to ID_END ends the loop after this pass, which still adds the final 2 bytes
            // to pos.
            state = ID_END;
            break;
          }          
                                    
        default:
          {
            break;
          }
      }
      
      // This must use oldState: after the card number is read, state is already
      // ID_CARD_INSERTION_TIME with length 4, while the offset has to move by 18.
      pos += dataLen[oldState];
    }
    
    // After a successful parse this is always fromPos + 58, the first byte after the record.
    return pos;
  }


  /**
   * @return Returns the fullCardNumber.
   */
  public String getFullCardNumber()
  {
    // Holds only the 16 characters after the card type and member state bytes; those two bytes are
    // kept in their own fields.
    return this.fullCardNumber;
  }

  /**
   * @return Returns the cardType.
   */
  public int getCardType()
  {
    return this.cardType;
  }

  /**
   * @return Returns the cardIssuingMemberState.
   */
  public int getCardIssuingMemberState()
  {
    return this.cardIssuingMemberState;
  }

  /**
   * @return Returns the cardInstertionTime.
   */
  public long getCardInstertionTime()
  {
    // Raw 4-byte value from the record, with no conversion to another unit.
    return this.cardInstertionTime;
  }

  /**
   * @return Returns the cardWithdrawalTime.
   */
  public long getCardWithdrawalTime()
  {
    return this.cardWithdrawalTime;
  }

  /**
   * @return Returns the speedPeriodZone1.
   */
  public int getSpeedPeriodZone1()
  {
    return this.speedPeriodZone1;
  }

  /**
   * @return Returns the speedPeriodZone2.
   */
  public int getSpeedPeriodZone2()
  {
    return this.speedPeriodZone2;
  }

  /**
   * @return Returns the speedPeriodZone3.
   */
  public int getSpeedPeriodZone3()
  {
    return this.speedPeriodZone3;
  }

  /**
   * @return Returns the speedPeriodZone4.
   */
  public int getSpeedPeriodZone4()
  {
    return this.speedPeriodZone4;
  }

  /**
   * @return Returns the speedPeriodZone5.
   */
  public int getSpeedPeriodZone5()
  {
    return this.speedPeriodZone5;
  }

  /**
   * @return Returns the speedPeriodZone6.
   */
  public int getSpeedPeriodZone6()
  {
    return this.speedPeriodZone6;
  }

  /**
   * @return Returns the speedPeriodZone7.
   */
  public int getSpeedPeriodZone7()
  {
    return this.speedPeriodZone7;
  }

  /**
   * @return Returns the speedPeriodZone8.
   */
  public int getSpeedPeriodZone8()
  {
    return this.speedPeriodZone8;
  }

  /**
   * @return Returns the speedPeriodZone9.
   */
  public int getSpeedPeriodZone9()
  {
    return this.speedPeriodZone9;
  }

  /**
   * @return Returns the speedPeriodZone10.
   */
  public int getSpeedPeriodZone10()
  {
    return this.speedPeriodZone10;
  }

  /**
   * @return Returns the speedPeriodZone11.
   */
  public int getSpeedPeriodZone11()
  {
    return this.speedPeriodZone11;
  }

  /**
   * @return Returns the speedPeriodZone12.
   */
  public int getSpeedPeriodZone12()
  {
    return this.speedPeriodZone12;
  }

  /**
   * @return Returns the speedPeriodZone13.
   */
  public int getSpeedPeriodZone13()
  {
    return this.speedPeriodZone13;
  }

  /**
   * @return Returns the speedPeriodZone14.
   */
  public int getSpeedPeriodZone14()
  {
    return this.speedPeriodZone14;
  }

  /**
   * @return Returns the speedPeriodZone15.
   */
  public int getSpeedPeriodZone15()
  {
    return this.speedPeriodZone15;
  }

  /**
   * @return Returns the speedPeriodZone16.
   */
  public int getSpeedPeriodZone16()
  {
    return this.speedPeriodZone16;
  }

    
  
}
