package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.datarecords;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.activities.interfaces.ActivityChangeInfoIf;
import de.lorrevia.devices.digitaltachograph.download.interfaces.ActivityOutOfRangeException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Hold an activity daily record.
 *
 * <p><i>Attention:</i> This is the original object. if more then one records
 *  for a day is contained (normaly this is the case) the getActivity methos
 *  will return the conteined activities, but not a merged list.</p>
 *
 *
 */
public class CardActivityDailyRecord implements Comparable<CardActivityDailyRecord> {
  /* Helfer fuer das Parsen der Daten */
  protected static final int ID_PREVIOUS_RECORD_LENGTH = 0;
  protected static final int ID_ACTIVITY_RECORD_LENGTH = 1;
  protected static final int ID_ACTIVITY_RECORD_DATE = 2;
  protected static final int ID_ACTIVITY_DAILY_PRESENCE_COUNTER = 3;
  protected static final int ID_ACTIVITY_DAY_DISTANCE = 4;
  protected static final int ID_ACTIVITY_CHANGE_INFO = 5;
  protected static final int ID_END = 6;
  /** Length der Structure ohne changeInfo */
  protected static final int MIN_EXPECTED_DATASIZE = 12;
  /** Number of seconds for for one day. Helper value to calculate the
   * start dates of daily activities.
   */
  protected static final int DAY_OFFSET = 60 * 60 * 24;

  /**
   * Byte length per state ID: prev length 2, length 2, date 4, presence counter 2, distance 2,
   * each change info 2, ID_END nothing. The header sum 2 + 2 + 4 + 2 + 2 = 12 is
   * MIN_EXPECTED_DATASIZE.
   */
  protected static final int[] dataLen = {
      2, 2, 4, 2, 2, 2, 0
  };

  // Entspricht der CardActivityDailyRecords-Struktur (BER der Karte)
  protected int prevRecordLength = 0;
  protected int activityRecordLength = 0;
  protected long activityRecordDate = 0;
  protected String activityDailyPresenceCounter = "";
  protected int activityDayDistance = 0;
  /**
   * On the container built by the public constructor this array stays null. Only the copies
   * returned by getActivitieFrom and getAllActivityDailyRecords carry one.
   */
  protected CardActivityChangeInfoRecord activityChangeInfo[];

  /**
   * TreeSet(Of ActivityDailyRecord).
   */
  protected TreeSet<ActivityDailyRecord> activityDailyRecords = new TreeSet<ActivityDailyRecord>();

  /**
   * Creates new instance of <code>CardActivityDailyRecord</code>.
   */
  public CardActivityDailyRecord() {
    this(0, 0, 0, "", 0, null);
  }

  /**
   * Creates new instance of <code>CardActivityDailyRecord</code>.
   */
  private CardActivityDailyRecord(final int prevRecordLength, final int activityRecordLength,
                                  final long activityRecordDate,
                                  final String activityDailyPresenceCounter,
                                  final int activityDayDistance,
                                  final CardActivityChangeInfoRecord activityChangeInfo[]) {
    this.prevRecordLength = prevRecordLength;
    this.activityRecordLength = activityRecordLength;
    this.activityRecordDate = activityRecordDate;
    this.activityDailyPresenceCounter = activityDailyPresenceCounter;
    this.activityDayDistance = activityDayDistance;
    this.activityChangeInfo = activityChangeInfo;
  }

  /**
   * Compares this object with the specified object for order. Two <code>CardActivityDailyRecord
   * </code>
   * objects are equals if the <code>activityRecordDate</code> are equals.
   *
   * @param object Tha object that should be compared with this object
   * @return -1 if this object have an olded <code>activityRecordDate</code> as the object, 0 if
   *         both
   *         <code>activityRecordDate</code> have the same value, else 1.
   */
  @Override
  public int compareTo(final CardActivityDailyRecord object) {
    // Only the date is compared, so two copies for the same day compare as equal.
    int result = 0;
    if (this.activityRecordDate < object.activityRecordDate) {
      result = -1;
    } else if (this.activityRecordDate == object.activityRecordDate) {
      result = 0;
    } else {
      result = 1;
    }
    return result;
  }

  private void createChangeInfoArray(final ActivityDailyRecord activityDailyRecord)
      throws ParsingException {
    // The 12-byte header is subtracted and each change info takes 2 bytes: length 20 gives 4
    // entries, length 13 gives 0. Lengths under 12 are rejected.
    int arraySize = (activityDailyRecord.activityRecordLength - MIN_EXPECTED_DATASIZE) / 2;
    if (activityDailyRecord.activityRecordLength < MIN_EXPECTED_DATASIZE) {
      throw new ParsingException("WRONG_DAILY_ACTIVITY");
    }

    // Capped at 1440 entries, one per minute of a day (24 * 60).
    if (arraySize > 1440) {
      arraySize = 1440;
    }

    // Create new activityChangeInfo array and set it to activity
    activityDailyRecord.activityChangeInfo = new CardActivityChangeInfoRecord[arraySize];
  }

  /**
   * Gets the Activiries from specified <code>timereal</code>. If the activivies not found,
   * <code>null
   * </code> will be returned.
   *
   * @param timereal The <code>timereal</code> to get the activities.
   * @return The activivies from the span of day with the specified <code>timereal</code>
   */
  public CardActivityDailyRecord getActivitieFrom(final long timereal)
      throws ActivityOutOfRangeException {
    ActivityDailyRecord activityDailyRecord = null;
    boolean found = false;
    CardActivityDailyRecord retVal = null;

    // Linear scan for an exact date match, first match in set order. timereal must equal the
    // stored date, not merely fall on that day.
    Iterator<ActivityDailyRecord> it = this.activityDailyRecords.iterator();
    while (it.hasNext() && !found) {
      activityDailyRecord = it.next();
      found = activityDailyRecord.activityRecordDate == timereal;
    }

    if (found) {
      // The copy refers to the same change-info array as the record.
      retVal = new CardActivityDailyRecord(activityDailyRecord.prevRecordLength,
                                           activityDailyRecord.activityRecordLength,
                                           activityDailyRecord.activityRecordDate,
                                           activityDailyRecord.activityDailyPresenceCounter,
                                           activityDailyRecord.activityDayDistance,
                                           activityDailyRecord.activityChangeInfo);
    }

    return retVal;
  }

  /**
   * Get all activity daily records for the specified time range.
   *
   * @param startTimereal the start time of the searched range
   * @param endTimereal   the end time of the searched range
   * @return The activivies
   */
  public CardActivityDailyRecord[] getActivitiesBetween(final long startTimereal,
                                                        final long endTimereal)
      throws ActivityOutOfRangeException {
    CardActivityDailyRecord[] activityRange;

    // One lookup per day with both ends included: from start to start + 2 * 86400 gives 3 lookups.
    // Integer division truncates, so an end less than a day before start still gives one lookup,
    // and an end further back gives none.
    int noOfElements = 1 + (int) ((endTimereal - startTimereal) / DAY_OFFSET);
    ArrayList<CardActivityDailyRecord> activityRecords = new ArrayList<CardActivityDailyRecord>();

    long timereal = startTimereal;
    for (int i = 0; i < noOfElements; i++) {
      CardActivityDailyRecord cardActivityDailyRecord = this.getActivitieFrom(timereal);

      if (cardActivityDailyRecord != null) {
        activityRecords.add(cardActivityDailyRecord);
      }
      // Lookups step in whole days from startTimereal, so only dates a multiple of 86400 seconds
      // after it are found.
      timereal += DAY_OFFSET;
    }
    activityRange = new CardActivityDailyRecord[activityRecords.size()];
    for (int i = 0; i < activityRecords.size(); i++) {
      activityRange[i] = activityRecords.get(i);
    }

    return activityRange;
  }

  /**
   * getActivitiyMonthGroups.
   *
   * @return Collection array of Calendar values
   */
  public Collection<Calendar> getActivitiyMonthGroups() {
    Iterator<ActivityDailyRecord> it = this.activityDailyRecords.iterator();
    ActivityDailyRecord activityDailyRecord;
    Calendar cal;
    long timeReal;
    Hashtable<String, Calendar> monthGroups = new Hashtable<String, Calendar>();
    while (it.hasNext()) {
      activityDailyRecord = it.next();
      // Dates are seconds; Calendar needs milliseconds.
      timeReal = activityDailyRecord.activityRecordDate * 1000;
      cal = new GregorianCalendar();
      cal.setTimeZone(TimeZone.getTimeZone("UTC"));
      cal.setTimeInMillis(timeReal);
      // Each month keeps a calendar moved to its last day, keeping the record's time of day.
      cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
      // Calendar.MONTH counts from 0, so March keys as year + "/2". A later record of the same
      // month replaces the earlier one, leaving one calendar per month.
      monthGroups.put(Integer.toString(cal.get(Calendar.YEAR)) + "/"
                      + cal.get(Calendar.MONTH), cal);

    }

    // Quick and dirty: Get Collection of month using unique keys in a Hashtable. The date
    // is set to the last day of month.
    Collection<Calendar> retVal = new TreeSet<Calendar>();

    // The TreeSet orders the months by time.
    retVal.addAll(monthGroups.values());

    return retVal;
  }

  /**
   * @return Returns the activityChangeInfo.
   */
  public ActivityChangeInfoIf[] getActivityChangeInfo() {
    return this.activityChangeInfo;
  }

  /**
   * Gets the activityDailyPresenceCounter. The method returns a String with 4 Characters representing the
   * PresenceCounter.
   *
   * @return Returns the activityDailyPresenceCounter
   */
  public String getActivityDailyPresenceCounter() {
    return this.activityDailyPresenceCounter;
  }

  /**
   * Get the days for the specified activityMonthGroup.
   *
   * @param month The Calendar representing the month
   * @return Collection array of Calendar values
   */
  public Collection<Calendar> getActivityDatesByMonthGroup(final Calendar month) {
    Iterator<ActivityDailyRecord> it = this.activityDailyRecords.iterator();
    ActivityDailyRecord activityDailyRecord;
    Calendar cal;
    long calStartValue = 0;
    long calEndValue = Long.MAX_VALUE;
    long timeReal;
    cal = new GregorianCalendar();
    cal.setTimeZone(TimeZone.getTimeZone("UTC"));
    // Start of current month
    cal.setTimeInMillis(month.getTimeInMillis());
    cal.set(Calendar.DAY_OF_MONTH, 1);
    calStartValue = cal.getTime().getTime();
    // End of current month (set to last day of month)
    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
    calEndValue = cal.getTime().getTime();

    // Use a TreeSet to prevent any double entries
    Collection<Calendar> retVal = new TreeSet<Calendar>();

    while (it.hasNext()) {
      activityDailyRecord = it.next();
      timeReal = activityDailyRecord.activityRecordDate * 1000;
      if (timeReal >= calStartValue && timeReal <= calEndValue) {
        cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));

        cal.setTimeInMillis(timeReal);
        retVal.add(cal);
      }
    }

    return retVal;
  }

  /**
   * Get the days on which activities are stored.
   *
   * @return Collection array of Calendar values
   */
  public Collection<Calendar> getActivityDates() {
    Iterator<ActivityDailyRecord> it = this.activityDailyRecords.iterator();
    ActivityDailyRecord activityDailyRecord;
    Calendar cal;

    cal = new GregorianCalendar();
    cal.setTimeZone(TimeZone.getTimeZone("UTC"));


    long timeReal;

    // Use a TreeSet for unique dates
    Collection<Calendar> retVal = new TreeSet<Calendar>();

    while (it.hasNext()) {
      activityDailyRecord = it.next();
      // Round date down to the start of the day for the unique check of the activity days.
      timeReal = activityDailyRecord.activityRecordDate;
      // 90000 s becomes 90000 - 3600 = 86400 s, then 86400000 ms. Records of one day give equal
      // calendars, and the TreeSet keeps one.
      timeReal = (timeReal - (timeReal % DAY_OFFSET)) * 1000;

      cal = new GregorianCalendar();
      cal.setTimeZone(TimeZone.getTimeZone("UTC"));
      cal.setTimeInMillis(timeReal);
      retVal.add(cal);
    }

    return retVal;
  }

  public int getActivityDayDistance() {
    return this.activityDayDistance;
  }

  /**
   * Gets the timestamp of activityRecordDate.
   *
   * @return Returns the activityRecordDate
   */
  public long getActivityRecordDate() {
    return this.activityRecordDate;
  }

  /**
   * Gets the length of the activity records (size in byte).
   *
   * @return Returns the activityRecordLength
   */
  public int getActivityRecordLength() {
    return this.activityRecordLength;
  }

  /**
   * Returns all activity daily records.
   *
   * @return The activivies
   */
  public CardActivityDailyRecord[] getAllActivityDailyRecords() {
    Iterator<ActivityDailyRecord> it = this.activityDailyRecords.iterator();
    // Array length is the set size, filled in set order. Each copy shares the record's change-info
    // array.
    CardActivityDailyRecord retVal[] = new CardActivityDailyRecord[this.activityDailyRecords.size()];
    int i = 0;
    ActivityDailyRecord activityDailyRecord;
    while (it.hasNext()) {
      activityDailyRecord = it.next();

      retVal[i] = new CardActivityDailyRecord(activityDailyRecord.prevRecordLength,
                                              activityDailyRecord.activityRecordLength,
                                              activityDailyRecord.activityRecordDate,
                                              activityDailyRecord.activityDailyPresenceCounter,
                                              activityDailyRecord.activityDayDistance,
                                              activityDailyRecord.activityChangeInfo);
      i++;
    }
    return retVal;
  }

  /**
   * @return Returns the prevRecordLength
   */
  public int getPrevRecordLength() {
    return this.prevRecordLength;
  }

  /**
   * Parse byte-data and initialize an new object with the bytes. The activity daily records begins
   * and ends with a pointer. The PrevRecordLength value points to the previous DailyRecord and the
   * activityRecordLength points to the begin of the next records.
   *
   * @param data           raw byte data
   * @param start          The index of the array <code>data</code> from where to start parsing
   * @param dataLength     Length of the activity structure
   * @param oldestActivity Offset pointer of the first activity daily record
   * @param newestActivity Pointer to the newert activity daily record
   * @return to the first unused index in the array <code>data</code>. This value represented by the
   *         index in <code>data</code>
   * @throws ParsingException if an error occurs during parsing
   */
  public int parseData(final byte[] data, final int start, final int dataLength,
                       final int oldestActivity, final int newestActivity)
      throws ParsingException {
    int state = 0;
    int stateLoops = 0;
    ActivityDailyRecord activityDailyRecord = new ActivityDailyRecord();
    int position = start;
    int len = 0;
    RingBuffer ringBuffer;
    boolean lastSatz = false;
    int index = 0;

    ringBuffer = new RingBuffer(data, start, dataLength);
    // Pruefen, ob mindestens MIN_EXPECTED_DATASIZE Byte zur Verfuegung stehen
    if (data == null || data.length < MIN_EXPECTED_DATASIZE) {
      throw new ParsingException("DATASIZE_MISMATCH");
    }

    // oldestActivity is relative to start; parsing begins at the oldest record.
    position = start + oldestActivity;

    while (state != ID_END) {
      // The inner loop reads one record field by field; the outer loop starts the next record
      // until the newest one is done.
      while (state != ID_END && position < data.length) {
        len = dataLen[state];
        switch (state) {
          case ID_PREVIOUS_RECORD_LENGTH:
            // A new object per record, because the previous one is already held in the set.
            activityDailyRecord = new ActivityDailyRecord();
            activityDailyRecord.prevRecordLength = Convert
                .convertUnsignedByteArrayToInt(ringBuffer.getData(position, len), 0, len);
            state = ID_ACTIVITY_RECORD_LENGTH;
            break;
          case ID_ACTIVITY_RECORD_LENGTH:
            activityDailyRecord.activityRecordLength = Convert
                .convertUnsignedByteArrayToInt(ringBuffer.getData(position, len), 0, len);
            // A record with both lengths 0 ends the data. Parsing stops at once and returns start
            // + dataLength without keeping this record.
            if (activityDailyRecord.prevRecordLength == 0
                && activityDailyRecord.activityRecordLength == 0) {
              state = ID_END;
              position = start + dataLength;
              return position;
            }
            createChangeInfoArray(activityDailyRecord);
            // stateLoops counts the change infos still to read.
            stateLoops = activityDailyRecord.activityChangeInfo.length;
            state = ID_ACTIVITY_RECORD_DATE;
            break;
          case ID_ACTIVITY_RECORD_DATE:
            activityDailyRecord.activityRecordDate = Convert
                .convertUnsignedByteArrayToLong(ringBuffer.getData(position, len), 0, len);

            // The record goes into the set once its date is read; the later fields are written
            // into the same object.
            this.activityDailyRecords.add(activityDailyRecord);

            state = ID_ACTIVITY_DAILY_PRESENCE_COUNTER;
            break;
          case ID_ACTIVITY_DAILY_PRESENCE_COUNTER:
            int presentCount = Convert
                .convertUnsignedByteArrayToInt(ringBuffer.getData(position, len), 0, len);

            // to create an 4 character long representation of this short as a string.
            activityDailyRecord.activityDailyPresenceCounter = String.format("%1$04X", presentCount);

            state = ID_ACTIVITY_DAY_DISTANCE;
            break;
          case ID_ACTIVITY_DAY_DISTANCE:
            activityDailyRecord.activityDayDistance = Convert
                .convertUnsignedByteArrayToInt(ringBuffer.getData(position, len), 0, len);
            state = ID_ACTIVITY_CHANGE_INFO;
            break;
          case ID_ACTIVITY_CHANGE_INFO:
            // When the length gives 0 entries, no change info is read and the record ends here.
            if (stateLoops != 0) {
              // index runs across all records of this parse, so it gives the position in the whole
              // file, not within the day.
              CardActivityChangeInfoRecord record = new CardActivityChangeInfoRecord();
              record.parseData(ringBuffer.getData(position, len), 0);
              // Zum Sortieren der bereist gesammelten Daten(append) verwendet werden.
              record.setIndex(index++);
              // neuen Record anfuegen
              activityDailyRecord.activityChangeInfo[activityDailyRecord.activityChangeInfo.length
                 - stateLoops] = record;
              // Slot length - stateLoops fills from 0 upward: with 4 entries, slots 0, 1, 2, 3.
              stateLoops--;
            }

            if (stateLoops == 0) {
              state = ID_END;
            }
            break;
          case ID_END:
            break;
          default:
            break;
        }
        // The position comes from the ring buffer after each field instead of adding len.
        position = ringBuffer.getLastReadIndex();
      }
      // lastSatz is tested before it is set. Once the position reaches the newest record's offset,
      // one more record (the newest) is read, then parsing stops.
      if (lastSatz) {
        state = ID_END;
      } else {
        state = ID_PREVIOUS_RECORD_LENGTH;
      }

      // Compared relative to start, as oldestActivity is; the offset must match exactly.
      if ((position - start) == newestActivity) {
        lastSatz = true;
      }
    }


    return position;
  }

  /**
   * If the last activityDailyRecord-Object lies more than one day before the
   * download date, this method adds an activityDailyRecord-Object for the day
   * of the download.<br>
   * <ul>
   *  <li>PrevRecordLength = 0</li>
   *  <li>activityRecordLenth = 0</li>
   *  <li>noOfChangeInfo = 2</li>
   *  <li>changeInfo Element [0] is the start of the day</li>
   *  <li>changeInfo Element [1] timeOfChange is the downloadTime</li>
   * </ul>
   *
   * @param utcDownloadDate The download date used to create a endingevent
   */
  public void addEndingActivity(final long utcDownloadDate) {
    // With no record there is no date to extend from, so nothing is added.
    if (this.activityDailyRecords.size() == 0) {
      return;
    }
    // last() is the record with the newest date in set order.
    ActivityDailyRecord activity = this.activityDailyRecords.last();

    // Only when the download is more than a full day after the last record's date. Both are in
    // seconds.
    if ((activity.activityRecordDate + DAY_OFFSET) < utcDownloadDate) {
      int minutes = 0;

      ActivityDailyRecord tempActivity = new ActivityDailyRecord();
      tempActivity.activityDailyPresenceCounter = "0";
      tempActivity.activityDayDistance = activity.activityDayDistance;
      // Midnight UTC of the download day: download 100000 gives date 86400.
      tempActivity.activityRecordDate = utcDownloadDate - (utcDownloadDate % DAY_OFFSET);
      tempActivity.activityRecordLength = 0;
      tempActivity.prevRecordLength = 0;
      tempActivity.setNoOfActivityChangeInfo(2);
      // 1 << 13 = 0x2000 sets only the card-state bit: time 0, card not inserted, driver slot,
      // single driving, activity 0.
      tempActivity.addActivityChangeInfo(
        // Start of day, driverslot is used, card not inserted, single, BREAK
        1 << 13, 0);

      // minutenlange aktivitaet von Beginn des Tages um die Kartenaktivitaet
      // zu simulieren waehrend des DownloadRequests
      minutes = (int) ((utcDownloadDate - tempActivity.activityRecordDate) / 60);
      // maske, um nur die unteren 11 bits von minutes ein gehen zu lassen
      minutes = minutes & 0x07FF;
      // For download 100000: (100000 - 86400) / 60 = 226 minutes, stored as 226 | 0x2000. Minutes
      // since midnight stay below 1440, so the 11-bit mask leaves them unchanged. Both entries
      // keep index 0, so they order by time alone.
      tempActivity.addActivityChangeInfo(
        // driverslot is used, card out, asumed, BREAK
        minutes | (1 << 13), 1);
      // neuen Record hinzufuegen
      this.activityDailyRecords.add(tempActivity);
    }
  }
}
