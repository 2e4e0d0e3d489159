package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.datarecords.CardActivityDailyRecord;
import de.lorrevia.devices.chipcard.common.EfCommon;
import de.lorrevia.devices.digitaltachograph.download.interfaces.ActivityOutOfRangeException;

import java.util.Calendar;
import java.util.Collection;

/**
 * Represents EF Driver Activity Data LH file
 */

public class EfDriverActivityData extends EfCommon {

  // actual fields
  protected int fid = 0;
  /**
   * These hide the fid and len inherited from EfCommon; the getters are overridden to read these.
   */
  protected int len = 0;

  /**
   * This is the initial size only. getInstance replaces it with the multiplier before any parse.
   */
  private static final int DATALEN1 = 5553;
  private int DATALEN = DATALEN1;
  private static final int EF_ID = 0x0504;
  private static final int ID_OLDEST_DAY_RECORD = 2;
  private static final int ID_NEWEST_RECORD = 3;
  private static final int ID_ACTIVITY_DAILY_RECORDS = 4;
  private static final int ID_END = 5;

  protected static final int DAY_OFFSET = 24 * 60 * 60;

  /**
   * Number of bytes in the daily record area. It sizes both the expected length field and the
   * returned position.
   */
  protected int multiplier = 0;

  /**
   * Entry 4 is 1, so the size formula reads it as one byte per multiplier unit. The final 0 makes
   * ID_END add nothing.
   */
  protected static final int[] datalen = {  3, // 0 FID, type
                                          2, // 1 len
                                          2, // 2 Pointer old
                                          2, // 3 newest
                                          1, // 4 Day records
                                          0
  };

  protected int activityPointerOldestDayRecord = 0;
  protected int activityPointerNewestDayRecord = 0;
  private CardActivityDailyRecord cardActivityDailyRecord = new CardActivityDailyRecord();

  private long utcDownloadDate = 0L;

  public EfDriverActivityData(long utcDownloadDate) {
    this.utcDownloadDate = utcDownloadDate;
  }

  /**
   * Factory Methode
   *
   * @param multiplier
   * @param utcDownloadDate
   * @return a EfDriverActivityData instance
   */
  public static final EfDriverActivityData getInstance(int multiplier, long utcDownloadDate) {
    EfDriverActivityData elementaryFile = new EfDriverActivityData(utcDownloadDate);
    elementaryFile.setMultiplier(multiplier);

    return elementaryFile;
  }

  /**
   * Gets the fid attribute of the EfDriverActivityData object
   *
   * @return the fid value
   */
  @Override
  public int getFid() {
    return fid;
  }

  /**
   * Gets the len attribute of the EfDriverActivityData object
   *
   * @return the len value
   */
  @Override
  public int getLen() {
    return len;
  }

  /**
   * Fills instance with values from given array and returns the current position of the array
   *
   * @param data data[]
   * @param parseposition current position
   * @return new position of array
   * @exception ParsingException This ist thrown when there is a problem with the given data
   */

  @Override
  public int parseData(byte[] data, int parseposition) throws ParsingException {

    // After getInstance, DATALEN equals the multiplier, so the first call only requires that many
    // bytes. Later calls check against the size set by the previous parse.
    if ((data == null) || (data.length < DATALEN)) {
      throw new ParsingException("DATASIZE_MISMATCH");
    }

    boolean error = false;
    int state = 0;
    int oldstate = state;
    int position = parseposition;
    boolean checksum = false;

    while ((state != ID_END) && !error) {
      oldstate = state;

      switch (state) {

        case 0: //FID
          {
          fid = Convert.convertUnsignedByteArrayToInt(data, position, 2);

          if (fid != EF_ID) {
            error = true;
          }

          if (data[position + 2] == 1) {
            checksum = true;
          }

          state = 1;

          break;
        }

        case 254:
        case 1: {  // len
          len = Convert.convertUnsignedByteArrayToInt(data, position, 2);

          if (checksum) {
            DATALEN = 133;
          } else {
            // For example, multiplier 5544 gives 5544 + 5 + 4 = 5553, so the length field must be
            // 5548: two pointers plus 5544 record bytes.
            DATALEN = multiplier * datalen[ID_ACTIVITY_DAILY_RECORDS] + 5 + 4;
          }

          if ((len + 5) != DATALEN) {
            error = true;
          }

          if (checksum) {
            state = 253;
            break;
          }

          state = ID_OLDEST_DAY_RECORD;
          break;
        }

        case ID_OLDEST_DAY_RECORD: {
          // Both pointers go to the record parser, so they must be read before the daily records
          // state.
          activityPointerOldestDayRecord = Convert.convertUnsignedByteArrayToInt(data, position, datalen[state]);
          state = ID_NEWEST_RECORD;
          break;
        }

        case ID_NEWEST_RECORD: {
          activityPointerNewestDayRecord = Convert.convertUnsignedByteArrayToInt(data, position, datalen[state]);
          state = ID_ACTIVITY_DAILY_RECORDS;
          break;
        }

        case ID_ACTIVITY_DAILY_RECORDS: {
          // len includes the four pointer bytes as well as the records. The position returned here
          // is replaced after the loop.
          position = cardActivityDailyRecord.parseData(data, position, len, activityPointerOldestDayRecord, activityPointerNewestDayRecord);
          state = ID_END;
          break;
        }

        case 253: {
          // skip the data
          position += len;
          // This points the increment below at the 0 entry, since datalen has no index 253.
          oldstate = ID_END;
          state = ID_END;

          break;
        }
      }

      position += datalen[oldstate];
    }

    // the returned position is derived from the header size and the multiplier (133 bytes for the
    // checksum variant), not from the parsed records
    position = parseposition + (checksum ? DATALEN : 2 + 1 + 2 + 2 + 2 + multiplier);

    // add the ending activity, as always the last record is the current one
    if (utcDownloadDate != 0L) {
      // This also runs after a header mismatch or a checksum skip. A download date of 0 means no
      // ending activity is added.
      cardActivityDailyRecord.addEndingActivity(utcDownloadDate);
    }

    return position;

  }

  /**
   * Sets the multiplier attribute of the EfDriverActivityData object
   *
   * @param multiplier The new multiplier value
   */
  private void setMultiplier(int multiplier) {
    // Only getInstance calls this, so the multiplier is fixed before the first parse.
    this.multiplier = multiplier;

    // The entry size check uses this value until the first parse recomputes DATALEN.
    DATALEN = multiplier;

  }

  /**
   * Gets the activityDailyRecords attribute of the EfDriverActivityData object
   *
   * @return the activityDailyRecords value
   */
  public CardActivityDailyRecord[] getAllActivityDailyRecords() {
    return cardActivityDailyRecord.getAllActivityDailyRecords();
  }

  /**
   * Gets a Calendar instance of all months containing an activity
   *
   * @return Collection of calendar instance
   */
  public Collection<Calendar> getActivitiyMonthGroups() {
    return cardActivityDailyRecord.getActivitiyMonthGroups();
  }

  /**
   * Gets a Collection of Calendar instance of all days in a month containing an activity
   *
   * @param month the month
   * @return Collection of calendar instance with the day ins month containing an activity
   */
  public Collection<Calendar> getActivityDatesByMonthGroup(Calendar month) {
    return cardActivityDailyRecord.getActivityDatesByMonthGroup(month);
  }

  /**
   * Gets a Collection of Calendar instances for all dates with activities
   *
   * @return Collection of calendar instance with the days containing an activity
   */
  public Collection<Calendar> getActivityDates() {
    return cardActivityDailyRecord.getActivityDates();
  }

  /**
   * Gets the activities between two dates
   *
   * @param startTimereal
   * @param endTimereal
   * @return an array of activity records between the two dates
   * @exception ActivityOutOfRangeException Description of the Exception
   */

  public CardActivityDailyRecord[] getActivitiesBetween(long startTimereal, long endTimereal) throws ActivityOutOfRangeException {
    return cardActivityDailyRecord.getActivitiesBetween(startTimereal, endTimereal);
  }

  /**
   * Gets the activitie from a given time_t
   *
   * @param timereal time_t in seconds
   * @return a CardActivityDailyRecord
   * @exception ActivityOutOfRangeException
   */
  public CardActivityDailyRecord getActivitieFrom(long timereal) throws ActivityOutOfRangeException {
    return cardActivityDailyRecord.getActivitieFrom(timereal);
  }
}
